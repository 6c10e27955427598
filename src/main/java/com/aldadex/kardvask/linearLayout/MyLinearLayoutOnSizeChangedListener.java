/*
 * Callback interface that takes a width and a height.
 */
package com.aldadex.kardvask.linearLayout;

public interface MyLinearLayoutOnSizeChangedListener {
    public void onSizeChanged(int w, int h);
}

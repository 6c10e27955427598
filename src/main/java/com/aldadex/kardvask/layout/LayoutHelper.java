/*
 * Converts density-independent dp values to pixels with the context's display metrics, in int,
 * float and double overloads. The int overload truncates toward zero: at density 1.5, 10 dp gives
 * 15 and 3 dp gives 4 (4.5 cut off). The double overload computes in float precision.
 */
package com.aldadex.kardvask.layout;

import android.content.Context;
import android.util.TypedValue;

public class LayoutHelper {

    public static int converFromDpToPixels(int val, Context c) {
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val,
                c.getResources().getDisplayMetrics());

        return pixels;
    }

    public static float converFromDpToPixels(float val, Context c) {
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                val,
                c.getResources().getDisplayMetrics());

        return pixels;
    }

    public static double converFromDpToPixels(double val, Context c) {
        double pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) val,
                c.getResources().getDisplayMetrics());

        return pixels;
    }

}

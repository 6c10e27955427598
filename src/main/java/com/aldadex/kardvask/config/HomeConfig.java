package com.aldadex.kardvask.config;

import java.util.ArrayList;

/**
 * Holder for the home layout. Offsets start at 0 and flags at false until set.
 */
public class HomeConfig {
    private int buttonXOffset;
    private int buttonYOffset;

    private boolean useButtons;
    private boolean clearBackground;
    private boolean skipColorOverlay;
    private boolean versal;

    /**
     * Starts as an empty list, so getButtons returns null only after setButtons(null).
     */
    private ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();

    /**
     * @return the buttonXOffset
     */
    public int getButtonXOffset() {
        return buttonXOffset;
    }

    /**
     * @param buttonXOffset the buttonXOffset to set
     */
    public void setButtonXOffset(int buttonXOffset) {
        this.buttonXOffset = buttonXOffset;
    }

    /**
     * @return the buttonYOffset
     */
    public int getButtonYOffset() {
        return buttonYOffset;
    }

    /**
     * @param buttonYOffset the buttonYOffset to set
     */
    public void setButtonYOffset(int buttonYOffset) {
        this.buttonYOffset = buttonYOffset;
    }

    /**
     * @return the useButtons
     */
    public boolean isUseButtons() {
        return useButtons;
    }

    /**
     * @param useButtons the useButtons to set
     */
    public void setUseButtons(boolean useButtons) {
        this.useButtons = useButtons;
    }

    /**
     * @return the clearBackground
     */
    public boolean isClearBackground() {
        return clearBackground;
    }

    /**
     * @param clearBackground the clearBackground to set
     */
    public void setClearBackground(boolean clearBackground) {
        this.clearBackground = clearBackground;
    }

    /**
     * @return the skipColorOverlay
     */
    public boolean isSkipColorOverlay() {
        return skipColorOverlay;
    }

    /**
     * @param skipColorOverlay the skipColorOverlay to set
     */
    public void setSkipColorOverlay(boolean skipColorOverlay) {
        this.skipColorOverlay = skipColorOverlay;
    }

    /**
     * @return the versal
     */
    public boolean isVersal() {
        return versal;
    }

    /**
     * @param versal the versal to set
     */
    public void setVersal(boolean versal) {
        this.versal = versal;
    }

    /**
     * @return the buttons
     */
    public ArrayList<HomeButton> getButtons() {
        // Returns the live list, so callers that add to it change this config.
        return buttons;
    }

    /**
     * @param buttons the buttons to set
     */
    public void setButtons(ArrayList<HomeButton> buttons) {
        // Replaces the list by reference. Later changes to the passed list show up here.
        this.buttons = buttons;
    }
}

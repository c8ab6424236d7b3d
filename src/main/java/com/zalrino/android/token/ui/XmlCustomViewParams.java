/*
 * Carries colours from XmlCustomViewHelper.buildXmlCustomViewParams to the drawable and
 * colour-list builders; each field holds a packed colour int.
 */
package com.zalrino.android.token.ui;

/**
 * Colours of an XmlCustom* view, read from its XML attributes; 0 means not set.
 */
public class XmlCustomViewParams {
    private int rawBackgroundColor;
    private int pressedBackgroundColor;
    private int rawTextColor;
    private int pressedTextColor;

    public int getRawBackgroundColor() {
        return rawBackgroundColor;
    }

    /**
     * Only this setter is public; the other three are package-private, so code outside this
     * package can set just the raw background colour.
     */
    public void setRawBackgroundColor(int rawBackgroundColor) {
        this.rawBackgroundColor = rawBackgroundColor;
    }

    public int getPressedBackgroundColor() {
        return pressedBackgroundColor;
    }

    void setPressedBackgroundColor(int pressedBackgroundColor) {
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    public int getRawTextColor() {
        return rawTextColor;
    }

    void setRawTextColor(int rawTextColor) {
        this.rawTextColor = rawTextColor;
    }

    public int getPressedTextColor() {
        return pressedTextColor;
    }

    void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }
}

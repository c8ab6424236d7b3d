/*
 * Turns the XmlCustomView colour attributes into view styling: buildXmlCustomViewParams reads them
 * into params, and the two builders turn those into a drawable and a text colour list. The general
 * builder adds one single-state entry per nonzero colour in a fixed order, then a catch-all
 * default.
 */
package com.zalrino.android.token.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrino.android.token.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the backgrounds and text colours of the XmlCustom* views from their XML attributes. A
 * colour of 0 counts as not set.
 */
public class XmlCustomViewHelper {

    public interface OnDisableStateClickListener {
        void onDisableStateClick();
    }

    public static XmlCustomViewParams buildXmlCustomViewParams(Context context, AttributeSet attrs) {
        XmlCustomViewParams params = new XmlCustomViewParams();
        // The TypedArray is recycled once read; a missing attribute reads as 0, the unset marker.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XmlCustomView);
        params.setRawBackgroundColor(a.getColor(R.styleable.XmlCustomView_raw_background_color, 0));
        params.setPressedBackgroundColor(a.getColor(R.styleable.XmlCustomView_pressed_background_color, 0));
        params.setRawTextColor(a.getColor(R.styleable.XmlCustomView_raw_text_color, 0));
        params.setPressedTextColor(a.getColor(R.styleable.XmlCustomView_pressed_text_color, 0));
        a.recycle();
        return params;
    }

    /**
     * Null when no background colour is set; a pressed colour, where set, shows while pressed.
     */
    public static Drawable buildBackgroundDrawable(XmlCustomViewParams params) {
        if (params.getRawBackgroundColor() == 0) {
            return null;
        }
        ColorDrawable raw = new ColorDrawable(params.getRawBackgroundColor());
        if (params.getPressedBackgroundColor() == 0) {
            return raw;
        }
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states match, so the pressed entry must
        // come before the empty-state default, which matches everything.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(params.getPressedBackgroundColor()));
        drawable.addState(new int[0], raw);
        return drawable;
    }

    /**
     * Null when no text colour is set.
     */
    public static ColorStateList buildColorStateList(TextView view, XmlCustomViewParams params) {
        if (params.getRawTextColor() == 0) {
            return null;
        }
        // Only pressed and default entries can appear; disabled, checked and unchecked are passed
        // as 0 and left out.
        return buildColorStateList(params.getPressedTextColor(), 0, 0, 0, params.getRawTextColor());
    }

    /**
     * The view's current pressed colour stays; the default colour is replaced.
     */
    public static ColorStateList buildColorStateList(TextView view, int defaultColor) {
        ColorStateList current = view.getTextColors();
        // A list with no pressed entry answers the default for pressed; that equality becomes 0
        // and is dropped. Example: current {pressed red, default black} with defaultColor blue
        // gives {pressed red, default blue}.
        int pressed = current.getColorForState(new int[]{android.R.attr.state_pressed}, current.getDefaultColor());
        return buildColorStateList(pressed == current.getDefaultColor() ? 0 : pressed, 0, 0, 0, defaultColor);
    }

    public static ColorStateList buildColorStateList(int pressed, int disable, int checked, int unChecked, int defaultColor) {
        List<int[]> states = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // The first match wins, so a view that is pressed and also disabled or checked takes the
        // pressed colour.
        addState(states, colors, android.R.attr.state_pressed, pressed);
        addState(states, colors, -android.R.attr.state_enabled, disable);
        addState(states, colors, android.R.attr.state_checked, checked);
        addState(states, colors, -android.R.attr.state_checked, unChecked);
        // The empty state set matches every state, so the default has to come last.
        states.add(new int[0]);
        colors.add(defaultColor);
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colorArray.length; i++) {
            colorArray[i] = colors.get(i);
        }
        return new ColorStateList(states.toArray(new int[0][]), colorArray);
    }

    /**
     * Adds a one-state entry only for a nonzero colour; a negative id such as -state_enabled
     * matches when that state is absent.
     */
    private static void addState(List<int[]> states, List<Integer> colors, int state, int color) {
        if (color != 0) {
            states.add(new int[]{state});
            colors.add(color);
        }
    }
}

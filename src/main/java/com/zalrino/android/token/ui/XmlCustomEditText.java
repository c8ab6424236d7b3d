/*
 * EditText whose background drawable and text color state list are built by XmlCustomViewHelper
 * from custom XML attributes, read once in the constructor into mXmlCustomViewParams. Each is
 * applied only when the helper returns non-null, otherwise the theme defaults stay; the two
 * setters later replace the text color from explicit colors.
 */
package com.zalrino.android.token.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class XmlCustomEditText extends AppCompatEditText {

    private final XmlCustomViewParams mXmlCustomViewParams;

    public XmlCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mXmlCustomViewParams = XmlCustomViewHelper.buildXmlCustomViewParams(context, attrs);

        // 设置背景
        Drawable drawable = XmlCustomViewHelper.buildBackgroundDrawable(mXmlCustomViewParams);
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }

        ColorStateList textColor = XmlCustomViewHelper.buildColorStateList(this, mXmlCustomViewParams);
        if (textColor != null) {
            setTextColor(textColor);
        }
    }

    public void setDefaultTextColor(int defaultColor) {
        //文本颜色设置
        ColorStateList colorStateList = XmlCustomViewHelper.buildColorStateList(this, defaultColor);
        setTextColor(colorStateList);
    }

    @SuppressWarnings("SameParameterValue")
    public void setTextColor(int defaultColor, int pressedColor, int disableColor, int checkedColor, int unCheckedColor) {
        // The helper takes its arguments in a different order: pressed, disabled, checked and
        // unchecked first, with default last.
        ColorStateList colorStateList = XmlCustomViewHelper.buildColorStateList(pressedColor, disableColor, checkedColor, unCheckedColor, defaultColor);
        setTextColor(colorStateList);
    }
}

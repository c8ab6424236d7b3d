/*
 * Styles a text view from its XML colour attributes: the helper reads them into params, then
 * builds a background drawable and a text colour list, and each is applied only when one was
 * built.
 */
package com.zalrino.android.token.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrino.android.token.util.APICompatibleUtil;

/**
 * TextView whose background and text colors come from custom XML attributes; it has only the XML
 * constructor.
 */
public class XmlCustomTextView extends AppCompatTextView {

    public XmlCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        XmlCustomViewParams params = XmlCustomViewHelper.buildXmlCustomViewParams(context, attrs);

        Drawable drawable = XmlCustomViewHelper.buildBackgroundDrawable(params);
        // A null drawable means no background colour was set, so the theme's own background stays.
        if (drawable != null) {
            APICompatibleUtil.setBackgroundDrawable(this, drawable);
        }

        ColorStateList textColor = XmlCustomViewHelper.buildColorStateList(this, params);
        if (textColor != null) {
            setTextColor(textColor);
        }
    }
}

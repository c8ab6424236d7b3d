/*
 * ImageView whose background is built by XmlCustomViewHelper from custom XML attributes, parsed
 * into mXmlCustomViewParams at construction and applied only if non-null.
 * setDefaultBackgroundColor changes the stored color and rebuilds the drawable, applying the
 * result even when it is null.
 */
package com.zalrino.android.token.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalrino.android.token.util.APICompatibleUtil;

public class XmlCustomImageView extends AppCompatImageView {

    private final XmlCustomViewParams mXmlCustomViewParams;

    public XmlCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mXmlCustomViewParams = XmlCustomViewHelper.buildXmlCustomViewParams(context, attrs);

        // 设置背景
        Drawable drawable = XmlCustomViewHelper.buildBackgroundDrawable(mXmlCustomViewParams);
        if (drawable != null) {
            // Goes through APICompatibleUtil here, while setDefaultBackgroundColor calls
            // setBackgroundDrawable directly.
            APICompatibleUtil.setBackgroundDrawable(this, drawable);
        }
    }


    public void setDefaultBackgroundColor(int color) {
        this.mXmlCustomViewParams.setRawBackgroundColor(color);

        Drawable drawable = XmlCustomViewHelper.buildBackgroundDrawable(mXmlCustomViewParams);
        setBackgroundDrawable(drawable);
    }


}

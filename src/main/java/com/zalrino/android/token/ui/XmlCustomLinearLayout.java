/*
 * LinearLayout with a background built from custom XML attributes, plus a hook that reports
 * touches while the view is disabled. The background is rebuilt from mXmlCustomViewParams whenever
 * its color changes or a new params object is supplied. getXmlCustomViewParams hands out that same
 * object, so callers can edit it and pass it back through updateXmlCustomViewParams to redraw.
 */
package com.zalrino.android.token.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zalrino.android.token.util.APICompatibleUtil;

public class XmlCustomLinearLayout extends LinearLayout {

    private XmlCustomViewParams mXmlCustomViewParams;

    private XmlCustomViewHelper.OnDisableStateClickListener mOnDisableStateClickListener;

    public XmlCustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mXmlCustomViewParams = XmlCustomViewHelper.buildXmlCustomViewParams(context, attrs);

        // 设置背景
        Drawable drawable = XmlCustomViewHelper.buildBackgroundDrawable(mXmlCustomViewParams);
        if (drawable != null) {
            APICompatibleUtil.setBackgroundDrawable(this, drawable);
        }
    }



    public void setDefaultBackgroundColor(int color) {
        // Mutates the current params object in place, which may be one a caller passed in or
        // obtained from getXmlCustomViewParams.
        this.mXmlCustomViewParams.setRawBackgroundColor(color);

        Drawable drawable = XmlCustomViewHelper.buildBackgroundDrawable(mXmlCustomViewParams);
        setBackgroundDrawable(drawable);
    }

    public void updateXmlCustomViewParams(XmlCustomViewParams xmlCustomViewParams) {
        // A null params object is ignored, keeping the current params and background.
        if(xmlCustomViewParams == null) {
            return;
        }

        mXmlCustomViewParams = xmlCustomViewParams;

        Drawable drawable = XmlCustomViewHelper.buildBackgroundDrawable(mXmlCustomViewParams);
        this.setBackgroundDrawable(drawable);

    }

    public XmlCustomViewParams getXmlCustomViewParams() {
        return mXmlCustomViewParams;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener fires on ACTION_DOWN while the view is disabled, before normal handling; the
        // result still comes from super.
        if(event.getAction() == MotionEvent.ACTION_DOWN && !isEnabled() && mOnDisableStateClickListener != null) {
            mOnDisableStateClickListener.onDisableStateClick();
        }
        return super.onTouchEvent(event);
    }

    public void setOnDisableStateClickListener(XmlCustomViewHelper.OnDisableStateClickListener onDisableStateClickListener) {
        // Setting null turns off the disabled-touch callback in onTouchEvent.
        this.mOnDisableStateClickListener = onDisableStateClickListener;
    }
}

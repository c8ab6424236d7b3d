/*
 * A ViewPager whose touch paging can be switched off at runtime through setSwipeEnable. When
 * paging is disabled, both touch callbacks return false without reaching the base class. Any
 * exception thrown by the base handling is swallowed and reported as an unhandled event.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwitchSwipeEnableViewPager extends ViewPager {

    /**
     * Starts enabled, so the pager behaves as a plain ViewPager until it is told otherwise.
     */
    private boolean swipeEnable = true;

    public SwitchSwipeEnableViewPager(Context context) {
        super(context);
    }

    public SwitchSwipeEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The short-circuit keeps super from seeing events while paging is disabled, so it
            // never starts a drag.
            if (swipeEnable && super.onInterceptTouchEvent(ev)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (swipeEnable && super.onTouchEvent(ev)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}

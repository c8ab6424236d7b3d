/*
 * Marks views that accept a listener for clicks made while disabled.
 */
package com.sollenex.android.common.ui.widget;

public interface XmlCustomView {
    public void setOnDisableStateClickListener(XmlCustomViewHelper.OnDisableStateClickListener onDisableStateClickListener);
}

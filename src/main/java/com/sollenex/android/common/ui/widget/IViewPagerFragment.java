/*
 * Declares two no-argument callbacks, for tab reselection and page visibility.
 */
package com.sollenex.android.common.ui.widget;

public interface IViewPagerFragment {
    public void onTabReselected();
    public void onPageVisible();
}

/*
 * Base fragment that mirrors the activity base. It forwards title and action-bar calls to the host
 * when the host is an AppBaseActivity, and adds slide animations to activity starts. It ties the
 * progress dialog to the fragment having a view, releases subscriptions and the dialog in
 * onDestroy, and refreshes the network bar on every resume.
 */
package com.sollenex.android.base.classes;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollenex.android.base.R;
import com.sollenex.android.client.SNBClientHost;
import com.sollenex.android.common.ui.widget.SNBProgressDialog;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

public class AppBaseFragment extends Fragment implements SNBClientHost, NetworkState {

    protected Dialog mProgressDialog;
    /**
     * 管理一个Fragment的事件订阅
     */
    private final SubscriptionList subscriptionList = new SubscriptionList();
    protected View mNetworkStateBar;

    /**
     * Callback for fragments whose data can be reloaded by whoever holds them.
     */
    public static interface Refreshable {
        public void refreshData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the shared NetworkStateManager, so the bar matches whatever state it reports at
        // resume time.
        renderNetworkStateUI(NetworkStateManager.getInstance().isNetworkAvailable());
    }

    public Boolean shouldSupportSwipeBack() {
         return true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected Application getApplication() {
        // Null while the fragment is not attached to an activity.
        return getActivity() != null ? getActivity().getApplication() : null;
    }

    /**
     * Looks only inside this fragment's own view, and gives null before the view exists or after
     * it is gone.
     */
    protected View findViewById(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }

    protected RelativeLayout getSNBActionBar() {
        // Null when the host is some other activity type.
        if (getActivity() instanceof AppBaseActivity) {
            return ((AppBaseActivity) getActivity()).getSNBActionBar();
        }

        return null;
    }

    protected void hideActionBar() {
        if (getActivity() instanceof AppBaseActivity) {
            ((AppBaseActivity) getActivity()).hideActionBar();
        }
    }

    protected void setTitle(CharSequence title) {
        if (getActivity() instanceof AppBaseActivity) {
            // Only AppBaseActivity hosts are updated, and their setTitle override writes to the
            // custom title view.
            getActivity().setTitle(title);
        }
    }

    protected void setTitle(int titleResId) {
        setTitle(getString(titleResId));
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivity(Intent intent, int enterAnim, int exitAnim) {
        super.startActivity(intent);
        // Needs an attached fragment because the animation is applied on the host activity. Unlike
        // the activity base, it applies the animation without checking SHOW_CUSTOM_ANIM.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    public boolean onBackPressed() {
        // The default reports the back press as not handled; subclasses return true when they
        // consume it.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void addSubscription(Subscription subscription) {
        subscriptionList.add(subscription);
    }

    public Dialog showProgressDialog() {
        // Without a view the fragment is not showing, so no dialog is created and null is
        // returned.
        if (getView() == null) {
            return null;
        }
        
        return showProgressDialog(getString(R.string.requesting));
    }

    protected Dialog showProgressDialog(String message) {
        if (getView() == null) {
            return null;
        }

        // Dismisses any earlier dialog, so only one is held at a time.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new SNBProgressDialog(getContext(), message);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog(){
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()){
                try {
                    mProgressDialog.dismiss();
                    // Cleared only after a successful dismiss; a dialog that is not showing stays
                    // referenced.
                    mProgressDialog = null;
                } catch (IllegalArgumentException e) {
                    //ignore
                }
            }
        }
    }

    public boolean isShowingProgress() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    public void onDestroy() {
        // Releases subscriptions and the dialog before super.onDestroy so no callback or window
        // outlives the fragment.
        subscriptionList.unsubscribe();
        // A dialog still showing would leak its window with the host activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        // True only while the fragment has a view.
        return getView() != null;
    }

    @Override
    public void renderNetworkStateUI(boolean isNetworkAvailable) {
        // Skips detached fragments, whose views are not on screen.
        if(!isAdded()) return;

        if (mNetworkStateBar == null) return;

        mNetworkStateBar.setVisibility(isNetworkAvailable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refreshPage() {
    }

}

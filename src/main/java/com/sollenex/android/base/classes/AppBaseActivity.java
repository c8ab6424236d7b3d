/*
 * Base activity that places each screen's content inside a shared root layout with its own action
 * bar, and adds slide animations to starting and finishing activities. It also applies an app-wide
 * locale and keep-screen-on setting. onCreate must run before either setContentView override,
 * because it inflates mRootView, which those overrides insert content into. The lifecycle
 * callbacks keep mIsActive, mCanCommitTransaction and the static top-activity reference in step.
 * onDestroy releases the subscriptions, the progress dialog and the local broadcast receiver.
 * Touches pass through a swipe-back gesture detector first, and a recognised swipe leads to
 * swipeBack and then onBackPressed.
 */
package com.sollenex.android.base.classes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.base.R;
import com.sollenex.android.client.SNBClientHost;
import com.sollenex.android.common.ui.widget.SNBProgressDialog;
import com.sollenex.android.foundation.FoundationManager;

import java.util.Locale;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

public class AppBaseActivity extends AppCompatActivity implements SNBSwipeBackListener.SwipeBackable, SNBClientHost, NetworkState {

    public static final String SHOW_CUSTOM_ANIM = "show_custom_anim";
    private static final String TAG = "BaseActivity";
    /**
     * Set in onResume and cleared in onPause, so it is null while no instance of this class is
     * resumed.
     */
    private static AppBaseActivity sTopActivity;
    /**
     * Read only in attachBaseContext, so a new locale affects only activities attached after
     * setLocale; null keeps the system locale.
     */
    private static Locale sLocale = null;
    /**
     * Read only in onCreate, so setScreenStatus affects activities created afterwards, not ones
     * already open.
     */
    private static boolean sScreenStatus;
    protected boolean mIsActive;
    protected Dialog mProgressDialog;
    protected View mNetworkStateBar;
    private RelativeLayout mActionBar;
    private GestureDetector mGestureDetector;
    /**
     * Per-instance switch checked in dispatchTouchEvent together with shouldSupportSwipeBack; both
     * must be true for the swipe detector to see touches.
     */
    private boolean mShouldSwipe = true;
    private View mRootView;
    private TextView mTitleView;
    private NetworkStateManager mNetworkStateManager;

    /**
     * Only one receiver is held, and a later setReceiver call replaces it; onDestroy unregisters
     * only the one held at that moment.
     */
    private BroadcastReceiver mReceiver;

    public static void setLocale(Locale locale) {
        sLocale = locale;
    }

    public void setReceiver(BroadcastReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * 管理一个Activity的事件订阅
     */
    private final SubscriptionList subscriptionList = new SubscriptionList();
    private boolean mDestroyed = false;

    /**
     * True from onCreate, onStart and onResume; false after onPause, onStop or onDestroy.
     */
    private boolean mCanCommitTransaction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that a theme a subclass sets here is in place before any
        // view is created.
        applyTheme();
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (sScreenStatus){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The root is inflated without a parent and is attached only when a setContentView
        // override passes it to super.setContentView.
        mRootView = LayoutInflater.from(this).inflate(R.layout.common_root_layout, null, false);
        mTitleView = (TextView) mRootView.findViewById(R.id.common_action_bar_title);
        mActionBar = (RelativeLayout) mRootView.findViewById(R.id.common_action_bar);
        View back = mRootView.findViewById(R.id.common_action_bar_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppBaseActivity.this.onBackPressed();
            }
        });

        mNetworkStateManager = NetworkStateManager.getInstance();

        mCanCommitTransaction = true;

        mGestureDetector = new GestureDetector(this, new SNBSwipeBackListener(this));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (sLocale == null) {
            super.attachBaseContext(newBase);
            return;
        }

        // When a locale has been set, the activity runs on the context LanguageContextWrapper.wrap
        // returns for it rather than on newBase itself.
        Context langContext = LanguageContextWrapper.wrap(newBase, sLocale);
        super.attachBaseContext(langContext);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each call adds one more child to the content frame rather than replacing it, then makes
        // the shared root the window content.
        FrameLayout frameLayout = (FrameLayout)(mRootView.findViewById(R.id.common_content_layout));
        frameLayout.addView(View.inflate(this, layoutResID, null));
        super.setContentView(mRootView);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout frameLayout = (FrameLayout)(mRootView.findViewById(R.id.common_content_layout));
        frameLayout.addView(view);
        super.setContentView(mRootView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the custom title view is updated, and super is not called; before onCreate
        // mTitleView is null and the title is dropped.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public RelativeLayout getSNBActionBar() {
        return mActionBar;
    }

    public void hideActionBar() {
        if (mActionBar != null)
            mActionBar.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        finish(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * overridePendingTransition has to follow finish directly for the given animations to replace
     * the default exit transition.
     */
    public void finish(int enterAnim, int exitAnim) {
        super.finish();
        dismissProgressDialog();
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        try {
            // && binds tighter than ||, so when swipe is enabled and the detector consumes the
            // event, normal dispatch is skipped. Otherwise the event goes through
            // super.dispatchTouchEvent as usual.
            result = shouldSupportSwipeBack() && mShouldSwipe
                        && mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
        } catch (IndexOutOfBoundsException | IllegalStateException e) {
            // Those two exceptions are swallowed, and the event is reported as not consumed.
            result = false;
        }
        return result;
    }

    protected void applyTheme() {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        mCanCommitTransaction = true;
        if (!FoundationManager.getInstance().isInForeground()) {
            FoundationManager.getInstance().setInForeground(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        mCanCommitTransaction = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The extra defaults to true, so the slide animation plays unless the caller sets
        // SHOW_CUSTOM_ANIM to false.
        if(intent.getBooleanExtra(SHOW_CUSTOM_ANIM, true)) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Routes through the four-argument form so plain startActivityForResult calls use the same
        // slide-in animations as startActivity.
        startActivityForResult(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        super.startActivityForResult(intent, requestCode);
        if(intent.getBooleanExtra(SHOW_CUSTOM_ANIM, true)) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    protected Boolean shouldSupportSwipeBack() {
        return true;
    }

    @Override
    public void swipeBack() {
        onBackPressed();
    }

    //显示“正在加载”对话框
    public Dialog showProgressDialog() {
        return showProgressDialog(getString(R.string.requesting));
    }

    public Dialog showProgressDialog(String message) {
        // Returns null while finishing; otherwise any earlier dialog is dismissed and replaced, so
        // at most one is held.
        if (isFinishing()) {
            return null;
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new SNBProgressDialog(this, message);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * The reference is cleared only if the dialog was showing and dismiss succeeded; a hidden
     * dialog stays referenced.
     */
    public void dismissProgressDialog(){
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (IllegalArgumentException e) {
                    //ignore
                }
            }
        }
    }

    public void addSubscription(Subscription subscription) {
        subscriptionList.add(subscription);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        mIsActive = true;
        mCanCommitTransaction = true;

        // Lets getTopActivity return the activity currently in the foreground.
        sTopActivity = this;

        // 按当前网络状态更新提示条
        renderNetworkStateUI(mNetworkStateManager.isNetworkAvailable());
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsActive = false;
        mCanCommitTransaction = false;
        sTopActivity = null;
    }
    
    public static AppBaseActivity getTopActivity() {
        return sTopActivity;
    }

    @Override
    public void refreshPage() {
    }

    @Override
    protected void onDestroy() {
        mCanCommitTransaction = false;
        // Unsubscribes everything added through addSubscription, so callbacks stop reaching a
        // destroyed activity.
        subscriptionList.unsubscribe();
        mDestroyed = true;
        // A dialog still showing would leak its window with this activity.
        dismissProgressDialog();

        try {
            if (mReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older releases use the flag set in
        // onDestroy.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? mDestroyed
                                        : super.isDestroyed();
    }

    public void setSwipe(boolean set) {
        mShouldSwipe = set;
    }

    public boolean getSwipe() {
        return mShouldSwipe;
    }

    public boolean canCommitTransaction() {
        return mCanCommitTransaction;
    }

    @Override
    public boolean isAlive() {
        return !isDestroyed();
    }

    public static void setScreenStatus(boolean screenStatus){
        sScreenStatus = screenStatus;
    }

    @Override
    public void renderNetworkStateUI(boolean isNetworkAvailable) {
        // Subclasses assign mNetworkStateBar; while it is null this is a no-op. Otherwise the bar
        // is hidden when the network is available and shown when it is not.
        if (mNetworkStateBar == null) return;

        mNetworkStateBar.setVisibility(isNetworkAvailable ? View.GONE : View.VISIBLE);
    }
}

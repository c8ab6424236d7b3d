/*
 * Builds a custom on-screen keyboard panel from a themed layout and feeds its key presses into one
 * target EditText. switchKeyboard picks one of five Keyboard layouts, can rebind the target field
 * and key listener, and then calls showKeyboard. showKeyboard attaches the panel to a host
 * ViewGroup or the window root, reposts itself until the panel has been measured, and then
 * playShowAnim slides it up. hideKeyboard slides the panel down and detaches it, so the next show
 * adds it again. mEditText must be set, by the two-argument constructor or by switchKeyboard with
 * a non-null field and listener, before the keyboard is shown or a key is pressed.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sollenex.android.common.ui.R;

import java.lang.reflect.Method;

public class KeyboardUtil {

    /**
     * Input types accepted by switchKeyboard; each one selects a layout, and a value outside 1 to
     * 5 leaves the current layout in place.
     */
    public static final int INPUTTYPE_POSITION = 1;
    public static final int INPUTTYPE_PRICE = 2;
    public static final int INPUTTYPE_STOCK_CODE_HS = 3;
    public static final int INPUTTYPE_STOCK_CODE_HKUS = 4;
    public static final int INPUTTYPE_PASSWORD = 5;

    /**
     * Custom key codes from 100000 to 199999 are passed to the response listener without editing
     * the text.
     */
    public static final int INPUTKEY_INVALID_KEY = 100000;
    public static final int INPUTKEY_NUMBER_600 = 100010;
    public static final int INPUTKEY_NUMBER_300 = 100011;
    public static final int INPUTKEY_NUMBER_000 = 100012;
    public static final int INPUTKEY_NUMBER_00 = 100013;
    /**
     * 99999 lies below the custom range, so onKey handles it on its own branch and clears the
     * whole field.
     */
    public static final int INPUTKEY_CLEAN_TEXT = 99999;
    public static final int INPUTKEY_CANCEL = Keyboard.KEYCODE_CANCEL;
    public static final int INPUTKEY_DONE = Keyboard.KEYCODE_DONE;
    /**
     * Inclusive bounds of the custom code range that onKey checks.
     */
    private static final int PRIMARY_CODE_MIN = 100000;
    private static final int PRIMARY_CODE_MAX = 199999;

    /**
     * These codes also fall inside the custom range, so they only reach the response listener.
     */
    public static final int STOCK_POSITION_MAX = 100020;
    public static final int STOCK_POSITION_HALF = 100021;
    public static final int STOCK_POSITION_ONETHIRD = 100022;
    public static final int STOCK_POSITION_QUARTER = 100023;
    /**
     * Last type passed to switchKeyboard; playShowAnim reads it to decide whether the password
     * band is shown.
     */
    private int mInputType;

    /**
     * True while the number/symbol layout is showing. The mode-change key flips it and switches
     * between that layout and qwerty.
     */
    public boolean isNumberType = false;  //是否数字键盘

    private EditText mEditText;

    private Activity mActivity;
    private SNBKeyboardView keyboardView;
    private View mContainerView;
    private LinearLayout mPasswordBand;


    private Keyboard mStockPositionKeyboard;
    private Keyboard mStockPriceKeyboard;
    private Keyboard mQwertyKeyboard;
    private Keyboard mNumberKeyboard; //数字键盘,包括符号

    private Keyboard mPasswordKeyboard;

    private int mMaxVolume;

    public interface onResponseKeyListener {
        void onResponseKey(EditText editText, int keyCode);
    }

    private onResponseKeyListener mOnResponseKeyListener;
    private KeyboardViewChangedListener mKeyboardViewChangedListener;

    public interface KeyboardViewChangedListener {
        void onKeyboardViewChanged(boolean isKeyboardShown);
    }

    public void setKeyboardViewChangedListener(KeyboardViewChangedListener keyboardViewChangedListener) {
        mKeyboardViewChangedListener = keyboardViewChangedListener;
    }

    /**
     * The panel is inflated with a null root, so its layout params come from showKeyboard when it
     * is added to a parent.
     */
    public KeyboardUtil(Activity activity) {
        this.mActivity = activity;
        // Wrapping the activity in the keyboard theme styles the inflated views without changing
        // the activity's own theme.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.Widget_customKeyboardTheme);
        LayoutInflater localInflater = activity.getLayoutInflater().cloneInContext(context);
        mContainerView = localInflater.inflate(R.layout.widget_trade_keyboard, null, false);
        mPasswordBand = (LinearLayout) mContainerView.findViewById(R.id.keyboard_password_band);
        keyboardView = (SNBKeyboardView) mContainerView.findViewById(R.id.keyboard_view);

        //for shadow band keyboard
        mContainerView.findViewById(R.id.keyboard_divider).setVisibility(View.INVISIBLE);

        // The layouts are parsed once here and reused; switchKeyboard and the mode-change key only
        // swap which one the view shows.
        mStockPositionKeyboard = new Keyboard(mActivity, R.xml.common_keyboard_stock_volume);
        mStockPriceKeyboard = new Keyboard(mActivity, R.xml.common_keyboard_stock_pirce);
        mQwertyKeyboard = new Keyboard(mActivity, R.xml.common_keyboard_qwerty);
        mNumberKeyboard = new Keyboard(mActivity, R.xml.common_keyboard_symbol);

        mPasswordKeyboard = new Keyboard(mActivity, R.xml.common_keyboard_password);
        keyboardView.setEnabled(true);
        // Key preview popups are turned off, and every key event is routed to the listener field
        // below.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);

    }

    public KeyboardUtil(Activity activity, EditText edittext) {
        this(activity);
        mEditText = edittext;
        // Stops the system keyboard from opening when this field gets focus.
        preventNativeKeyboard(edittext);
    }

    /**
     * 切换软键盘输入类型
     */
    public void switchKeyboard(int inputType, EditText tEditText, onResponseKeyListener listener) {
        // The password band is made visible only in the password case here; playShowAnim sets it
        // again from mInputType when the panel slides in.
        mInputType = inputType;
        switch (inputType) {
            case INPUTTYPE_POSITION:
                keyboardView.setKeyboard(mStockPositionKeyboard);
                break;
            case INPUTTYPE_PRICE:
                keyboardView.setKeyboard(mStockPriceKeyboard);
                break;
            case INPUTTYPE_PASSWORD:
                keyboardView.setKeyboard(mPasswordKeyboard);
                mPasswordBand.setVisibility(View.VISIBLE);
                break;
            case INPUTTYPE_STOCK_CODE_HKUS:
                keyboardView.setKeyboard(mQwertyKeyboard);
                isNumberType = false;
                break;
            case INPUTTYPE_STOCK_CODE_HS:
                keyboardView.setKeyboard(mNumberKeyboard);
                isNumberType = true;
                break;
        }
        // The target and listener are replaced only when both are given; otherwise the earlier
        // target stays bound.
        if (tEditText != null && listener != null) {
            mEditText = tEditText;
            mOnResponseKeyListener = listener;
            preventNativeKeyboard(tEditText);
        }
        // The layout is shown each time, even if the panel is already visible.
        showKeyboard();
    }

    /**
     * 防止输入时弹出系统原生键盘
     */
    private void preventNativeKeyboard(EditText view) {

        // On API 10 and below the field gets a null input type. Later versions hide the soft input
        // for the window and call setShowSoftInputOnFocus(false) through reflection.
        if (Build.VERSION.SDK_INT <= 10) {
            view.setInputType(InputType.TYPE_NULL);
        } else {
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // If the method lookup or call throws, the stack trace is printed and the field keeps
            // its default behaviour.
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(view, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    public View getView() {
        return mContainerView;
    }


    /**
     * Turns key codes into edits on mEditText. Only onKey does any work, and every other callback
     * is empty.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {


        public void onKey(int primaryCode, int[] keyCodes) {
            // The text and cursor are read before any branch, so every branch uses the cursor
            // position from before the key.
            Editable editable = mEditText.getText();
            int start = mEditText.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 切换键盘
                if (isNumberType) {
                    isNumberType = false;
                    keyboardView.setKeyboard(mQwertyKeyboard);
                } else {
                    isNumberType = true;
                    keyboardView.setKeyboard(mNumberKeyboard);
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {//隐藏
                hideKeyboard();
                if (mOnResponseKeyListener != null) {
                    mOnResponseKeyListener.onResponseKey(mEditText, INPUTKEY_CANCEL);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {//完成
                hideKeyboard();
                if (mOnResponseKeyListener != null) {
                    mOnResponseKeyListener.onResponseKey(mEditText, INPUTKEY_DONE);
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {//删除单个字符
                // Removes one character before the cursor. For "600" with the cursor at 3,
                // delete(2, 3) leaves "60"; a cursor at 0 leaves the text as it is.
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);

                }
            } else if (primaryCode == INPUTKEY_CLEAN_TEXT) {
                // Clears the field without notifying the response listener.
                deleteEditContent(editable);
            } else if (primaryCode >= PRIMARY_CODE_MIN && primaryCode <= PRIMARY_CODE_MAX) {//处理自定义特殊键值
                if (mOnResponseKeyListener != null) {
                    mOnResponseKeyListener.onResponseKey(mEditText, primaryCode);
                }
            } else {
                // Any other code is inserted at the cursor as a single character. Code 54 inserts
                // "6", and the listener is then told the same code.
                editable.insert(start, Character.toString((char) primaryCode));
                if (mOnResponseKeyListener != null) {
                    mOnResponseKeyListener.onResponseKey(mEditText, primaryCode);
                }
            }

        }

        public void onPress(int primaryCode) {
        }

        public void onRelease(int primaryCode) {
        }

        public void onText(CharSequence text) {
        }

        public void swipeDown() {
        }

        public void swipeLeft() {
        }

        public void swipeRight() {
        }

        public void swipeUp() {
        }
    };


    /**
     * Adds the panel at the bottom of the host, then waits for layout, because the slide distance
     * is the panel's measured height.
     */
    public void showKeyboard() {

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        ViewGroup containView;
        if (mHostViewGroup != null) {
            containView = mHostViewGroup;
        } else {
            // With no host set, the panel goes into the window's root view.
            containView = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
        }

        // The panel is added only when no view with keyboard_content_view exists under the host.
        // It starts invisible until the animation finishes.
        if (containView.findViewById(R.id.keyboard_content_view) == null) {
            containView.addView(mContainerView, lp);
            mContainerView.setVisibility(View.INVISIBLE);
        }

        //延迟检查containView具体高度，如果获取不到，继续延迟
        final Runnable mMeasuredHeightCallback = new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        };

        // While the panel is attached but not yet measured, showKeyboard is posted again, once per
        // pass, until the height is known.
        if (mContainerView.getParent() != null && (mContainerView.getMeasuredHeight() == 0)) {
            mContainerView.post(mMeasuredHeightCallback);

        } else {
            mContainerView.removeCallbacks(mMeasuredHeightCallback);
            playShowAnim();
        }

    }

    /**
     * Parent for the panel when set; it must be set before showKeyboard to take effect.
     */
    private ViewGroup mHostViewGroup;

    public void setHostViewGroup(ViewGroup parent) {
        mHostViewGroup = parent;
    }

    private View mRemovable;

    /**
     * The slide runs only when the keyboard view is GONE or INVISIBLE, so a show call while it is
     * visible just clears any running animation.
     */
    private void playShowAnim() {
        mContainerView.clearAnimation();

        //playShowAnimation
        final int curKeyboardVisibility = keyboardView.getVisibility();
        if ((curKeyboardVisibility == View.GONE) || (curKeyboardVisibility == View.INVISIBLE)) {


            // Focus moves to the target field so the cursor and selection that onKey uses belong
            // to it.
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();

            //动画
            TranslateAnimation containLayoutAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, mContainerView.getMeasuredHeight(),
                    Animation.ABSOLUTE, 0);

            // The panel starts one full measured height below its place and moves to 0 over 200
            // ms. A height of 600 px starts it 600 px down.
            containLayoutAnim.setDuration(200);
            containLayoutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The container becomes VISIBLE only at the end of the slide, while
                    // keyboardView is made visible at once.
                    mContainerView.setVisibility(View.VISIBLE);
                }

            });
            keyboardView.setVisibility(View.VISIBLE);
            mContainerView.startAnimation(containLayoutAnim);
            if (mInputType == INPUTTYPE_PASSWORD) {
                mPasswordBand.setVisibility(View.VISIBLE);
            } else {
                mPasswordBand.setVisibility(View.GONE);
            }
            mContainerView.findViewById(R.id.keyboard_divider).setVisibility(View.VISIBLE);

            // Shown listeners are told only when the slide actually starts.
            if (mKeyboardViewChangedListener != null) {
                mKeyboardViewChangedListener.onKeyboardViewChanged(true);
            }
        }
    }


    /**
     * The divider is hidden at once. The slide and detach happen only if the keyboard view is
     * currently VISIBLE.
     */
    public void hideKeyboard() {

        mContainerView.findViewById(R.id.keyboard_divider).setVisibility(View.INVISIBLE);
        final int currentVis = keyboardView.getVisibility();
        if (currentVis == View.VISIBLE) {
            TranslateAnimation containLayoutAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, mContainerView.getMeasuredHeight());

            // Moves the panel from 0 down by its measured height over 210 ms.
            containLayoutAnim.setDuration(210);
            mContainerView.startAnimation(containLayoutAnim);
            containLayoutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the slide ends, the keyboard is made invisible, so the next
                    // playShowAnim passes its visibility check.
                    keyboardView.setVisibility(View.INVISIBLE);

                    if (mPasswordBand.getVisibility() != View.GONE) {
                        mPasswordBand.setVisibility(View.INVISIBLE);
                    }
                    // Detaching the panel means the next showKeyboard adds it again and waits for
                    // a fresh measurement.
                    ViewGroup parentView = (ViewGroup) mContainerView.getParent();
                    parentView.removeView(mContainerView);


                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });

            // The listener is told the panel is hidden when the slide starts, before the detach at
            // its end.
            if (mKeyboardViewChangedListener != null) {
                mKeyboardViewChangedListener.onKeyboardViewChanged(false);
            }

        }
    }

    /**
     * An empty or null text is left alone; otherwise every character is deleted.
     */
    private void deleteEditContent(Editable editable) {
        if (editable != null && editable.length() > 0) {
            editable.delete(0, editable.length());
        }
    }

}

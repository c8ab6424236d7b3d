/*
 * Builds a title-less dialog from one fixed layout using the dialog style's theme. The constructor
 * inflates the layout and caches its views, and every setter then works on those cached views,
 * showing the title, content, buttons or menu rows it fills. Most setters return the dialog, so
 * calls can be chained before show. Buttons, the surrounding background and menu rows all report
 * through the single OnDialogClickListener with a which value. Background taps are governed by
 * mCancelable, which is kept apart from Dialog's own cancel flag.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.common.ui.R;
import com.sollenex.android.common.ui.util.UIUtil;

import java.util.List;

/**
 *  通用 dialog
 *
 * alpha：默认 dialog 背景颜色是透明
 *
 * setDialogTitle：设置 title
 * setDialogContent：设置中间用户定制区域
 * setLeftButtonText：设置左边按钮
 * setRightButtonText：设置右边按钮
 *
 *
 * updateDialogTitle：优化接口，不需要生成 dialog 直接修改 title
 */
public class CommonDialog extends Dialog implements View.OnClickListener{

    /**
     * This theme is resolved from the same style as the dialog, so the attribute colors for
     * content text, menu rows and dividers come from the dialog style and not from the caller's
     * theme.
     */
    private final Resources.Theme mTheme;

    public static interface OnDialogClickListener {
        void click(CommonDialog dialog, int which);
    }
    public final static int DEFAULT_TEXT_COLOR = 0;
    /**
     * These are which codes: 0 left, 1 mid, 2 right, 3 background. Menu rows pass their own
     * zero-based row index through the same parameter, so the two sets of values overlap.
     */
    public final static int COMMON_DIALOG_CLICK_LEFT = 0;
    public final static int COMMON_DIALOG_CLICK_MID = COMMON_DIALOG_CLICK_LEFT + 1;
    public final static int COMMON_DIALOG_CLICK_RIGHT = COMMON_DIALOG_CLICK_LEFT + 2;
    public final static int COMMON_DIALOG_CLICK_BACKGROUND = COMMON_DIALOG_CLICK_LEFT + 3;

    private OnDialogClickListener mOnDialogClickListener;
    private LinearLayout mDialogView;
    private FrameLayout mAroundBackground;
    private RelativeLayout mDialogContent;
    /**
     * Decides whether a tap on the surrounding background dismisses the dialog. It starts false,
     * so background taps do nothing until setDialogCancelable or setCanceledOnTouchOutside sets
     * it.
     */
    private boolean mCancelable;
    private String mTitle;
    private TextView mTitleTv;

    private TextView mLeftButtonView;
    private TextView mMidButtonView;
    private TextView mRightButtonView;
    private TextView mContentTextView;


    /**
     * A value of 0 means no gravity was set, and the text content setter then leaves the text
     * view's gravity untouched.
     */
    private int mContentGravity;

    private final Context mContext;


    public CommonDialog(Context context) {
        this(context, null);
    }

    public CommonDialog(Context context, OnDialogClickListener onDialogClickListener) {
        super(context, R.style.Widget_CommonDialogTheme);
        mContext = context;

        mTheme = new ContextThemeWrapper(mContext, R.style.Widget_CommonDialogTheme).getTheme();

        if (context instanceof Activity) {
            setOwnerActivity((Activity)context);
        }

        mOnDialogClickListener = onDialogClickListener;

        // Android requires window features to be requested before content is set, so this line
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The transparent window lets the layout's own background frame fill the window, and that
        // frame is what receives outside taps.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        setContentView(R.layout.widget_common_dialog);

        // The view lookups only work once the content view exists, so this call must follow
        // setContentView.
        ensureUi();
    }

    private void ensureUi() {
        // Taps on this full-window frame reach onClick with the background id and are handled as
        // taps outside the dialog.
        mAroundBackground = (FrameLayout) findViewById(R.id.common_dialog_background);
        mAroundBackground.setOnClickListener(this);

        mAroundBackground.setVisibility(View.VISIBLE);

        mDialogView = (LinearLayout) findViewById(R.id.common_dialog);
        mTitleTv = (TextView) findViewById(R.id.common_dialog_title);
        mDialogContent = (RelativeLayout) findViewById(R.id.common_dialog_content);
        mLeftButtonView = (TextView) findViewById(R.id.common_dialog_left_btn);
        mMidButtonView = (TextView) findViewById(R.id.common_dialog_mid_btn);
        mRightButtonView = (TextView) findViewById(R.id.common_dialog_right_btn);
    }

    public static CommonDialog createDialog(Context context, OnDialogClickListener l) {
        return new CommonDialog(context, l);
    }

    public static CommonDialog createDialog(Context context) {
        return new CommonDialog(context);
    }

    /**
     * A null or empty argument skips its setter, so that element keeps whatever visibility the
     * layout gives it.
     */
    public static CommonDialog createDialog(Context context, String title, String content,
                                            String leftButtonText, String rightButtonText) {
        CommonDialog dialog = new CommonDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setDialogTitle(title);
        }

        if (!TextUtils.isEmpty(content)) {
            dialog.setDialogContent(content);
        }

        if (!TextUtils.isEmpty(leftButtonText)) {
            dialog.setLeftButtonText(leftButtonText);
        }

        if (!TextUtils.isEmpty(rightButtonText)) {
            dialog.setRightButtonText(rightButtonText);
        }

        return dialog;
    }

    public CommonDialog setOnDialogClickListener( OnDialogClickListener l) {
        mOnDialogClickListener = l;
        return this;
    }

    public CommonDialog setDialogTitle(String title) {
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(title);
        return this;
    }



    /**
     * Each call creates and adds a new text view, so repeated calls stack several texts, and
     * mContentTextView only tracks the newest one. The container's margins are set to 12dp top,
     * 16dp bottom and 20dp on each side.
     */
    public CommonDialog setDialogContent(CharSequence title) {

        mContentTextView = new TextView(mContext);

        mContentTextView.setTextColor(UIUtil.getAttrColor(R.attr.dialog_content_color, mContext, mTheme));
        mContentTextView.setTextSize(14);
        mContentTextView.setLineSpacing(0,1.25f);
        mContentTextView.setText(title);
        // Only a gravity set beforehand applies here; setContentGravity handles a text that
        // already exists.
        if (mContentGravity != 0) {
            LinearLayout.LayoutParams contentTextViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mContentTextView.setLayoutParams(contentTextViewLp);
            mContentTextView.setGravity(mContentGravity);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int)UIUtil.dipToPix(mContext, 16);
        lp.topMargin = (int)UIUtil.dipToPix(mContext, 12);
        lp.leftMargin = (int)UIUtil.dipToPix(mContext, 20);
        lp.rightMargin = (int)UIUtil.dipToPix(mContext, 20);
        mDialogContent.setLayoutParams(lp);

        mDialogContent.addView(mContentTextView);
        mDialogContent.setVisibility(View.VISIBLE);
        return this;

    }

    /**
     * Stores the gravity for texts added later and also applies it to the current text view, if
     * there is one.
     */
    public CommonDialog setContentGravity(int gravity) {
        mContentGravity = gravity;
        if (mContentTextView != null) {
            mContentTextView.setGravity(gravity);
        }
        return this;
    }

    /**
     * The view is added with default layout params, and repeated calls add views side by side in
     * the same container.
     */
    public CommonDialog setDialogContent(View v) {
        mDialogContent.addView(v);
        mDialogContent.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setDialogContent(View v, boolean match_parent) {
        if (match_parent) {
            // With match_parent the view spans the container's width and wraps its height;
            // otherwise this falls back to default params.
            mDialogContent.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            mDialogContent.setVisibility(View.VISIBLE);
            return this;
        } else {
            return setDialogContent(v);
        }
    }

    public CommonDialog setLeftButtonText(String title) {
        // Showing any button also reveals the shared button bar row.
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        mLeftButtonView.setText(title);
        mLeftButtonView.setVisibility(View.VISIBLE);
        mLeftButtonView.setOnClickListener(this);
        return this;
    }

    public CommonDialog setLeftButtonColor(int color) {
        mLeftButtonView.setTextColor(color);
        return this;
    }

    public CommonDialog setRightButtonText(String title) {
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        // The right button also reveals the divider line on the right.
        findViewById(R.id.common_dialog_button_line_right).setVisibility(View.VISIBLE);
        mRightButtonView.setVisibility(View.VISIBLE);
        mRightButtonView.setOnClickListener(this);
        mRightButtonView.setText(title);
        return this;
    }

    public CommonDialog setRightButtonColor(int color) {
        mRightButtonView.setTextColor(color);
        return this;
    }

    public CommonDialog setMidButtonText(String title) {
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        // The mid button also reveals the divider line on the left.
        findViewById(R.id.common_dialog_button_line_left).setVisibility(View.VISIBLE);
        mMidButtonView.setVisibility(View.VISIBLE);
        mMidButtonView.setOnClickListener(this);
        mMidButtonView.setText(title);
        return this;
    }


    /**
     * Adds one borderless row per item to the menu container. Each row's click reports its index
     * and then dismisses, so here the listener runs before dismiss, unlike the buttons.
     */
    public CommonDialog setMenuItems(List<? extends CharSequence> items) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.menu_items_container);
        layout.setVisibility(View.VISIBLE);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        float textSize = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_button_text_size);
        int itemHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_button_height);

        for (int i = 0; i < items.size(); i ++) {
            final int index = i;

            Button tv = new Button(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setText(items.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(UIUtil.getAttrColor(R.attr.dialog_title_color, mContext, mTheme));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnDialogClickListener != null) {
                        mOnDialogClickListener.click(CommonDialog.this, index);
                    }
                    dismiss();
                }
            });


            tv.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            layout.addView(tv);
            // Adds a 1px line between rows and none after the last. Three items give row, line,
            // row, line, row.
            if (i != items.size() - 1) {
                View v = new View(getContext());
                v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1));
                v.setBackgroundColor(UIUtil.getAttrColor(R.attr.dialog_line_color, mContext, mTheme));
                layout.addView(v);
            }

        }

        return this;
    }
    /**
     * One item fills the left button and two items fill left and mid, leaving the right button
     * unused. Three or more become menu rows. Null or empty does nothing. Example: ["OK",
     * "Cancel"] gives left "OK" and mid "Cancel".
     */
    public CommonDialog setButtons(List<? extends CharSequence> items) {

        if (items != null) {
            if (items.size() == 1) {
                setLeftButtonText(items.get(0).toString());
            } else if (items.size() == 2) {
                setLeftButtonText(items.get(0).toString());
                setMidButtonText(items.get(1).toString());
            } else if (items.size() >= 3) {
                setMenuItems(items);
            }
        }
        
        return this;
    }

    public CommonDialog setMidButtonColor(int color) {

        mMidButtonView.setTextColor(color);

        return this;
    }
    public CommonDialog showTitleLine(boolean show) {
        // This only hides the line; passing true does not show it again.
        if (!show) {
            findViewById(R.id.common_dialog_title_line).setVisibility(View.GONE);
        }
        return this;
    }

    public CommonDialog showBottomLine(boolean show) {
        // Like showTitleLine, this only hides the line.
        if (!show) {
            findViewById(R.id.common_dialog_title_line2).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets both the background-tap flag and Dialog's own cancelable flag, which the back key uses.
     */
    public CommonDialog setDialogCancelable(boolean flag) {
        mCancelable = flag;
        setCancelable(flag);

        return this;
    }

    /**
     * This override does not call super, so it only changes whether background taps dismiss,
     * through mCancelable.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean flag) {
        mCancelable = flag;
    }

    public TextView getLeftButtonView() {
        return mLeftButtonView;
    }

    public TextView getMidButtonView() {
        return mMidButtonView;
    }

    public TextView getRightButtonView() {
        return mRightButtonView;
    }

    /**
     * With no listener, every click dismisses, background taps only when cancelable. With a
     * listener, the dialog is dismissed before the listener is called.
     */
    @Override
    public void onClick(View view) {
        if (mOnDialogClickListener == null) {
            if (view.getId() != R.id.common_dialog_background || mCancelable) {
                dismiss();
            }
            return;
        }

        if (view.getId() == R.id.common_dialog_left_btn) {
            dismiss();
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_LEFT);
        } else if (view.getId() == R.id.common_dialog_mid_btn) {
            dismiss();
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_MID);
        } else if (view.getId() == R.id.common_dialog_right_btn) {
            dismiss();
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_RIGHT);
        } else if (view.getId() == R.id.common_dialog_background){
            // A background tap on a non-cancelable dialog neither dismisses nor calls the
            // listener.
            if (mCancelable) {
                dismiss();
                mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_BACKGROUND);
            }
        }
    }

    /**
     * Pins the dialog view 282dp wide at bottom center and raises it by (window height - dialog
     * height + keyboard height) / 2. Example: 1920, 600 and 800 give a margin of 1060px. Height
     * and measured height are 0 before layout, so call it only after the dialog has been shown.
     */
    public void showKeyboard(int keyboardHeight) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) UIUtil.dipToPix(mContext, 282), mDialogView.getHeight());
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = (UIUtil.getWindowHeight(mContext) - mDialogView.getMeasuredHeight() + keyboardHeight) / 2;

        mDialogView.setLayoutParams(lp);
        mDialogView.invalidate();
    }

    public boolean isShowing() {
        return super.isShowing();
    }

    public void hide() {
        // This override does not call super: the window stays shown and only the background frame
        // turns invisible.
        mAroundBackground.setVisibility(View.INVISIBLE);
    }

    public View getView() {
        return mDialogView;
    }

    /**
     * Stores the title and then shows it, or hides the title view when it is null or empty. It
     * does nothing if the title view cannot be found.
     */
    public void updateDialogTitle(String title) {


        this.mTitle = title;

        if (findViewById(R.id.common_dialog_title) != null) {
            TextView title_tv = (TextView) findViewById(R.id.common_dialog_title);
            if (!TextUtils.isEmpty(mTitle)) {
                title_tv.setVisibility(View.VISIBLE);
                title_tv.setText(this.mTitle);
            } else {
                title_tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports the background code even when the dialog is not cancelable and before any
        // dismissal. super then cancels only if Dialog's cancelable flag is set.
        if (mOnDialogClickListener != null) {
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_BACKGROUND);
        }

        super.onBackPressed();
    }
}

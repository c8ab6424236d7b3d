/*
 * Builds a themed, title-less dialog from the widget_common_dialog layout and fills it through
 * chainable setters that make the title, content area, left, mid and right buttons or menu rows
 * visible. The constructor sets the content view and ensureUi caches the views, so every setter
 * works straight after construction, before show. Taps on the fixed buttons and on the surrounding
 * background frame reach onClick, which dismisses and then reports a COMMON_DIALOG_CLICK constant
 * to the OnDialogClickListener; menu rows report their own index. mCancelable, set by
 * setDialogCancelable or setCanceledOnTouchOutside, decides whether background taps count.
 */
package com.zalrino.android.token.ui;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;

import com.zalrino.android.token.R;
import com.zalrino.android.token.util.UIUtil;

import java.util.List;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private final Context mContext;
    /**
     * Theme of Widget_CommonDialogTheme layered over the given context, used to resolve the dialog
     * color attributes passed to UIUtil.getAttrColor.
     */
    private final Resources.Theme mTheme;

    /**
     * buttonIndex is a COMMON_DIALOG_CLICK constant for the fixed buttons, the background and the
     * back key, or the row index for rows added by setMenuItems.
     */
    public interface OnDialogClickListener {
        void click(CommonDialog dialog, int buttonIndex);
    }


    /**
     * 点击回调中表示点击位置的取值
     */
    public static final int COMMON_DIALOG_CLICK_LEFT = 0;
    /**
     * Values run left 0, mid 1, right 2, background 3; menu row indexes use the same numbers
     * starting at 0.
     */
    public static final int COMMON_DIALOG_CLICK_MID = COMMON_DIALOG_CLICK_LEFT + 1;
    public static final int COMMON_DIALOG_CLICK_RIGHT = COMMON_DIALOG_CLICK_MID + 1;

    public static final int COMMON_DIALOG_CLICK_BACKGROUND = COMMON_DIALOG_CLICK_RIGHT + 1;

    public static final int DEFAULT_TEXT_COLOR = 0;

    //内容文字的对齐方式，0 表示不设置
    private int mContentGravity;

    /**
     * 点击内容后，该弹窗是否消失，默认情况下是点击就消失
     */
    private boolean isDismissWhenClick = true;

    private OnDialogClickListener mOnDialogClickListener;

    private TextView mContentTextView;

    private LinearLayout mDialogView;

    private TextView mTitleTv;

    private String mTitle;

    // 底部的左、中、右三个按钮
    private TextView mLeftButtonView;
    private TextView mMidButtonView;
    private TextView mRightButtonView;
    /**
     * Container the setDialogContent overloads add to; each call adds another child and never
     * removes earlier ones.
     */
    private RelativeLayout mDialogContent;

    private FrameLayout mAroundBackground;
    /**
     * Gates background taps in onClick; false by default, so the background never dismisses until
     * setDialogCancelable or setCanceledOnTouchOutside sets it true.
     */
    private boolean mCancelable;

    private boolean mIsShowing;

    public CommonDialog(Context context, OnDialogClickListener listener) {
        // The same style goes to the Dialog and to the ContextThemeWrapper, so attribute lookups
        // through mTheme match the dialog's own theme.
        super(context, R.style.Widget_CommonDialogTheme);
        mContext = context;
        Context themedContext = new ContextThemeWrapper(context, R.style.Widget_CommonDialogTheme);
        mTheme = themedContext.getTheme();
        // An Activity context becomes the owner activity; any other context leaves the dialog
        // without one.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        mOnDialogClickListener = listener;

        // 设置窗口，让它没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before setContentView or Android throws; the
        // transparent window background leaves the visible backdrop to the layout's own views.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.widget_common_dialog);

        // Runs after setContentView because it looks the views up in that layout.
        ensureUi();
    }

    public CommonDialog(Context context) {
        this(context, null);
    }

    private void ensureUi() {
        // The background frame takes clicks so onClick can treat taps around the dialog as
        // background taps.
        mAroundBackground = findViewById(R.id.common_dialog_background);
        mAroundBackground.setOnClickListener(this);
        mAroundBackground.setVisibility(View.VISIBLE);
        mIsShowing = true;

        mDialogView = findViewById(R.id.common_dialog);
        // 标题
        mTitleTv = findViewById(R.id.common_dialog_title);
        // 内容
        mDialogContent = findViewById(R.id.common_dialog_content);

        // 按钮
        mLeftButtonView = findViewById(R.id.common_dialog_left_btn);
        mMidButtonView = findViewById(R.id.common_dialog_mid_btn);
        mRightButtonView = findViewById(R.id.common_dialog_right_btn);

    }


    /**
     * 创建CommonDialog方法
     *
     * @return
     */
    public static CommonDialog createDialog(Context context, OnDialogClickListener listener) {
        return new CommonDialog(context, listener);
    }

    public static CommonDialog createDialog(Context context) {
        return new CommonDialog(context);
    }

    /**
     * Only non-empty strings are applied, so a null or empty part leaves that element as the
     * layout has it; no listener is set, so any button tap simply dismisses.
     */
    public static CommonDialog createDialog(Context context, String title, String message, String leftText, String rightText) {
        CommonDialog dialog = new CommonDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setDialogTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setDialogContent(message);
        }
        if (!TextUtils.isEmpty(leftText)) {
            dialog.setLeftButtonText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            dialog.setRightButtonText(rightText);
        }
        return dialog;
    }

    public CommonDialog setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        mOnDialogClickListener = onDialogClickListener;
        return this;
    }

    public CommonDialog setDialogTitle(String title) {
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(title);
        return this;
    }


    /**
     * 设置显示的文字内容
     *
     * @param content
     * @return
     */
    public CommonDialog setDialogContent(CharSequence content) {
        // Each call creates a new TextView and adds it to the container, so two calls show two
        // text blocks while mContentTextView keeps only the latest.
        mContentTextView = new TextView(mContext);
        // Color comes from dialog_content_color resolved in the dialog theme; size 14 is in sp,
        // the TextView default unit, and lines are spaced 1.25 times.
        mContentTextView.setTextColor(UIUtil.getAttrColor(R.attr.dialog_content_color, mContext, mTheme));
        mContentTextView.setTextSize(14);
        mContentTextView.setLineSpacing(0f, 1.25f);
        mContentTextView.setText(content);
        // Full-width params let a horizontal gravity take effect; with gravity 0 no params are set
        // on the text view here.
        if (mContentGravity != 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mContentTextView.setLayoutParams(params);
            mContentTextView.setGravity(mContentGravity);
        }

        // These params go on the container, not the text: 12dp top, 16dp bottom and 20dp each
        // side, converted to pixels and truncated to int.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) (UIUtil.dipToPix(mContext, 16));
        params.topMargin = (int) (UIUtil.dipToPix(mContext, 12));
        params.leftMargin = (int) (UIUtil.dipToPix(mContext, 20));
        params.rightMargin = (int) (UIUtil.dipToPix(mContext, 20));
        mDialogContent.setLayoutParams(params);
        mDialogContent.addView(mContentTextView);
        mDialogContent.setVisibility(View.VISIBLE);


        return this;

    }


    /**
     * 设置字符串居中方式
     *
     * @param gravity
     * @return
     */
    public CommonDialog setContentGravity(int gravity) {
        // Stored for the next setDialogContent with text; text already added gets the gravity at
        // once, but without the full-width params that path sets.
        mContentGravity = gravity;
        if (mContentTextView != null) {
            mContentTextView.setGravity(mContentGravity);
        }
        return this;
    }

    /**
     * 设置显示的内容
     *
     * @param view
     * @return
     */
    public CommonDialog setDialogContent(View view) {
        // Resets the container to full width with no margins, replacing any margins the text
        // overload set earlier.
        mDialogContent.addView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDialogContent.setLayoutParams(params);
        mDialogContent.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setDialogContent(View view, boolean paramsMatchParent) {
        if (paramsMatchParent) {
            // The child is added full width and wrap-content height, and the container's own
            // params are left as they are, unlike the one-argument form.
            mDialogContent.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mDialogContent.setVisibility(View.VISIBLE);
        } else {
            this.setDialogContent(view);
        }

        return this;
    }

    public CommonDialog setLeftButtonText(String title) {
        // Whichever button setter runs first reveals the shared button row.
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);

        mLeftButtonView.setText(title);
        mLeftButtonView.setVisibility(View.VISIBLE);

        // Routing taps to onClick maps this view id to COMMON_DIALOG_CLICK_LEFT.
        mLeftButtonView.setOnClickListener(this);
        return this;
    }

    public CommonDialog setLeftButtonColor(int color) {
        mLeftButtonView.setTextColor(color);
        return this;
    }

    public CommonDialog setRightButtonText(String title) {
        //显示按钮区域、分割线和右边按钮
        findViewById(R.id.common_dialog_button_view).setVisibility(View.VISIBLE);
        // The right setter shows common_dialog_button_line_right, while the mid setter shows
        // common_dialog_button_line_left.
        findViewById(R.id.common_dialog_button_line_right).setVisibility(View.VISIBLE);
        mRightButtonView.setVisibility(View.VISIBLE);
        //给右边按钮添加点击监听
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
        findViewById(R.id.common_dialog_button_line_left).setVisibility(View.VISIBLE);
        mMidButtonView.setVisibility(View.VISIBLE);
        mMidButtonView.setOnClickListener(this);

        mMidButtonView.setText(title);
        return this;
    }

    /**
     * Read only by menu rows from setMenuItems; the fixed buttons in onClick dismiss regardless.
     */
    public CommonDialog setDismisWhenClick(boolean dismisWhenClick) {
        isDismissWhenClick = dismisWhenClick;
        return this;
    }

    public CommonDialog setMenuItems(List<? extends CharSequence> menuItems) {
        return setMenuItems(menuItems, R.attr.dialog_title_color);
    }

    public CommonDialog setMenuItems(List<? extends CharSequence> menuItems, @AttrRes int colorRes) {

        // Rows are appended to menu_items_container, so a second call adds more rows after the
        // first set.
        LinearLayout container = findViewById(R.id.menu_items_container);
        container.setVisibility(View.VISIBLE);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled
        // again; each row is dialog_button_height tall.
        final float textSize = mContext.getResources().getDimensionPixelSize(R.dimen.dialog_button_text_size);
        final int height = mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_button_height);

        for (int i = 0; i < menuItems.size(); i++) {
            Button button = new Button(getContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            button.setText(menuItems.get(i));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(UIUtil.getAttrColor(colorRes, mContext, mTheme));
            button.setTextSize(COMPLEX_UNIT_PX, textSize);
            // Copies the loop index for the click handler, so the third row reports 2.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listener first, then dismiss if isDismissWhenClick, the reverse of the fixed
                    // buttons in onClick.
                    if (mOnDialogClickListener != null) {
                        mOnDialogClickListener.click(CommonDialog.this, index);
                    }

                    if (isDismissWhenClick) {
                        CommonDialog.this.dismiss();
                    }
                }
            });

            button.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            container.addView(button);
            // A 1-pixel divider goes between rows and none after the last: three items give
            // button, line, button, line, button.
            if (i != menuItems.size() - 1) {
                View split = new View(getContext());
                split.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                split.setBackgroundColor(UIUtil.getAttrColor(R.attr.dialog_line_color, mContext, mTheme));
                container.addView(split);
            }
        }

        return this;
    }

    public CommonDialog setButtons(List<? extends CharSequence> menuItems) {
        // The count picks the layout: 1 fills the left button, 2 fill left and mid, and 3 or more
        // become menu rows; an empty list changes nothing, and items go through toString, so a
        // null item throws.
        if (menuItems == null) {
            return this;
        }

        if (menuItems.size() == 1) {
            setLeftButtonText(menuItems.get(0).toString());
        } else if (menuItems.size() == 2) {
            setLeftButtonText(menuItems.get(0).toString());
            setMidButtonText(menuItems.get(1).toString());
        } else if (menuItems.size() >= 3) {
            setMenuItems(menuItems);
        }

        return this;
    }

    public CommonDialog setMidButtonColor(int color) {
        mMidButtonView.setTextColor(color);
        return this;
    }

    public CommonDialog showTitleLine(boolean needShow) {
        // Passing true leaves the current visibility as it is and does not re-show a line hidden
        // earlier.
        if (!needShow) {
            findViewById(R.id.common_dialog_title_line).setVisibility(View.GONE);
        }
        return this;
    }

    public CommonDialog showBottomLine(boolean needShow) {
        if (!needShow) {
            findViewById(R.id.common_dialog_title_line2).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets both the Dialog's own cancelable flag, which decides whether the back key cancels, and
     * mCancelable, which decides whether background taps count.
     */
    public CommonDialog setDialogCancelable(boolean cancelable) {
        mCancelable = cancelable;
        setCancelable(cancelable);
        return this;
    }

    /**
     * Keeps mCancelable in step, so taps on the layout's background frame follow the same setting
     * as touches outside the window.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        mCancelable = cancel;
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

    public TextView getmContentTextView() {
        return mContentTextView;
    }

    public TextView getmTitleTv() {
        return mTitleTv;
    }


    @Override
    public void onClick(View v) {
        // Without a listener every tap dismisses; a background tap only when mCancelable is set.
        if (mOnDialogClickListener == null) {
            if (v.getId() != R.id.common_dialog_background || mCancelable) {
                dismiss();
            }
            return;
        }

        // With a listener, each fixed button dismisses first and then calls back, whatever
        // isDismissWhenClick says.
        if (v.getId() == R.id.common_dialog_left_btn) {
            dismiss();
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_LEFT);
        } else if (v.getId() == R.id.common_dialog_mid_btn) {
            dismiss();
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_MID);
        } else if (v.getId() == R.id.common_dialog_right_btn) {
            dismiss();
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_RIGHT);
        } else if (v.getId() == R.id.common_dialog_background) {
            // 只有可取消时才响应
            if (mCancelable) {
                dismiss();
                mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_BACKGROUND);
            }
        }
    }

    /**
     * Centers the dialog card in the space above a keyboard keyBoardH pixels tall: 282dp wide,
     * current height, pinned to bottom center with bottom margin (windowHeight − dialogHeight +
     * keyBoardH) / 2. Example: window 1920, dialog 600, keyboard 800 leave 1120 above the
     * keyboard, and (1920 − 600 + 800) / 2 = 1060, which is 800 plus a 260 gap on each side. Needs
     * the dialog already laid out, since it reads getHeight and getMeasuredHeight.
     */
    public void showKeyboard(int keyBoardH) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) UIUtil.dipToPix(mContext, 282), this.mDialogView.getHeight());
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = (UIUtil.getWindowHeight(mContext) - this.mDialogView.getMeasuredHeight() + keyBoardH) / 2;
        this.mDialogView.setLayoutParams(params);
        this.mDialogView.invalidate();
    }

    @Override
    public void hide() {
        mAroundBackground.setVisibility(View.INVISIBLE);
    }

    public View getView() {
        return this.mDialogView;
    }


    @Override
    public void onBackPressed() {
        if (mOnDialogClickListener != null) {
            mOnDialogClickListener.click(this, COMMON_DIALOG_CLICK_BACKGROUND);
        }
        super.onBackPressed();
    }


    /**
     * Unlike setDialogTitle, a null or empty title hides the title view; mTitle is stored even
     * when the view is absent.
     */
    public void updateDialogTitle(String dialogTitle) {
        this.mTitle = dialogTitle;
        // 标题控件不存在时直接返回
        if (findViewById(R.id.common_dialog_title) == null) {
            return;
        }
        TextView title = findViewById(R.id.common_dialog_title);
        if (!TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.VISIBLE);
            title.setText(mTitle);
        } else {
            title.setVisibility(View.GONE);
        }
    }


}

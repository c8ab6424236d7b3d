/*
 * Draws a keyboard by letting KeyboardView paint its keys first and then painting, key by key, a
 * themed background and, for a fixed set of labels, the label text again on top. The constructor
 * reads every drawable and colour from theme attributes once. onDraw walks the current keyboard's
 * keys and hands each one to resetFunctionButton, which picks a style by label first and by key
 * code second. Keys that match no case stay as the base class drew them.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.sollenex.android.common.ui.R;
import com.sollenex.android.common.ui.util.UIUtil;

import java.util.List;

public class SNBKeyboardView extends KeyboardView {

    private Context mContext;

    private final Drawable mKeyBackground;
    private final Drawable mConfirmKeyBackground;
    private final Drawable mCancelKeyBackground;
    /**
     * Text colours come from the theme, with android.R.color.white passed to UIUtil as the
     * fallback.
     */
    private final int mKeyTextColor;
    private final int mConfirmKeyTextColor;
    private final int mCancelKeyTextColor;
    private final Drawable mDeleteKeyBackground;
    private final Drawable mHideKeyBackground;

    /**
     * These codes select the icon-style keys, and they are checked only when no label rule
     * matched.
     */
    private static final int KEYCODE_DELETE = -5;
    private static final int KEYCODE_HIDE = -3;

    /**
     * Set for each key in resetFunctionButton: true means the drawable keeps its intrinsic size
     * and is centred, instead of being stretched over the key.
     */
    private boolean mIsDrawableKey;

    public SNBKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mKeyBackground = UIUtil.getAttrDrawable(R.attr.key_background, mContext);
        mConfirmKeyBackground = UIUtil.getAttrDrawable(R.attr.confirm_key_background, mContext);
        mCancelKeyBackground = UIUtil.getAttrDrawable(R.attr.cancel_key_background, mContext);
        mKeyTextColor = UIUtil.getAttrColor(R.attr.key_text_color, mContext, android.R.color.white);
        mConfirmKeyTextColor = UIUtil.getAttrColor(R.attr.confirm_key_text_color, mContext, android.R.color.white);
        mCancelKeyTextColor = UIUtil.getAttrColor(R.attr.cancel_key_text_color, mContext, android.R.color.white);
        mDeleteKeyBackground = UIUtil.getAttrDrawable(R.attr.delete_key_background, mContext);
        mHideKeyBackground = UIUtil.getAttrDrawable(R.attr.hide_key_background, mContext);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base class paints first, so everything drawn afterwards covers the default key
        // rendering.
        super.onDraw(canvas);
        List<Keyboard.Key> keyList = getKeyboard().getKeys();
        for (Keyboard.Key key : keyList) {
            resetFunctionButton(key, canvas);
        }
    }

    /**
     * Labels are tested before codes, so a key whose label matches keeps the text style even if
     * its code is delete or hide.
     */
    private void resetFunctionButton(Keyboard.Key key, Canvas canvas) {
        mIsDrawableKey = false;
        Drawable drawable = null;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stays empty for the blank label and for icon keys, so the final drawText paints nothing
        // visible for them.
        String drawText = "";
        if (" ".equals(key.label)) {
            drawable = mKeyBackground;
        } else if ("确定".equals(key.label)) {
            drawable = mConfirmKeyBackground;
            drawText = "确定";
            textPaint.setTextSize(UIUtil.dipToPix(mContext, 14));
            textPaint.setColor(mConfirmKeyTextColor);
        } else if ("下一项".equals(key.label)) {
            drawable = mConfirmKeyBackground;
            drawText = "下一项";
            textPaint.setTextSize(UIUtil.dipToPix(mContext, 14));
            textPaint.setColor(mConfirmKeyTextColor);
        } else if ("00".equals(key.label)) {
            drawable = mKeyBackground;
            drawText = "00";
            textPaint.setTextSize(UIUtil.dipToPix(mContext, 20));
            textPaint.setColor(mKeyTextColor);
        } else if ("123".equals(key.label)) {
            drawable = mKeyBackground;
            drawText = "123";
            textPaint.setTextSize(UIUtil.dipToPix(mContext, 14));
            textPaint.setColor(mKeyTextColor);
        } else if ("ABC".equals(key.label)) {
            drawable = mKeyBackground;
            drawText = "ABC";
            textPaint.setTextSize(UIUtil.dipToPix(mContext, 14));
            textPaint.setColor(mKeyTextColor);
        } else if (key.codes[0] == KEYCODE_DELETE) {
            drawable = mDeleteKeyBackground;
            mIsDrawableKey = true;
        } else if (key.codes[0] == KEYCODE_HIDE) {
            drawable = mHideKeyBackground;
            mIsDrawableKey = true;
        }
        if (drawable != null) {
            // Example: a key at x 0 with width 100 and a 40 px wide icon gives left (100-40)/2 =
            // 30 and right (100+40)/2 = 70.
            if (mIsDrawableKey) {
                // icon keys keep the drawable's intrinsic size, centered in the key
                drawable.setBounds(key.x + (key.width - drawable.getIntrinsicWidth()) / 2, key.y
                        + (key.height - drawable.getIntrinsicHeight()) / 2, key.x + (key.width + drawable.getIntrinsicWidth())
                        / 2, key.y + (key.height + drawable.getIntrinsicHeight()) / 2);
            } else {
                drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
            }
            drawable.draw(canvas);

            Rect keyRect = new Rect(key.x, key.y, key.x + key.width, key.y + key.height);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Centres the text vertically: with top 0, bottom 100, font top -20 and font bottom 5,
            // the baseline is (100+0-5+20)/2 = 57.
            int baseline = (keyRect.bottom + keyRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            // 设置绘制文本的对齐方向
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(drawText, keyRect.centerX(), baseline, textPaint);
        }

    }
}

/*
 * Shows a custom toast with an optional icon and a text, set up through chained setters. The Toast
 * is held in a static field shared by all instances. Creating a new SNBToast therefore cancels any
 * pending toast, and show or setDuration on any instance acts on the newest toast.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenex.android.common.ui.R;
import com.sollenex.android.common.ui.util.UIUtil;

public class SNBToast {
    private ImageView mIconView;
    private TextView mTextView;
    /**
     * Static, so only one toast exists at a time across all instances; it is null after
     * cancelToast.
     */
    private static Toast mToast;

    public SNBToast(Context context) {
        inflateToast(context);
    }

    private void inflateToast(Context context) {
        // The previous toast is cancelled before it is replaced, so toasts never stack.
        cancelToast();
        mToast = new Toast(context);
        // Moves the toast up by 5% of the content height, for example 50 px when the content is
        // 1000 px tall.
        mToast.setGravity(Gravity.CENTER, 0, (int) (-UIUtil.getContentHeight(context) * 0.05f));
        View v = LayoutInflater.from(context).inflate(R.layout.widget_toast, null);
        mIconView = (ImageView) v.findViewById(R.id.widget_toast_icon);
        mTextView = (TextView) v.findViewById(R.id.widget_toast_text);
        mToast.setView(v);
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * Makes the icon visible when one is set; the text setters leave its visibility as it is.
     */
    public SNBToast setIcon(int res) {
        mIconView.setImageResource(res);
        mIconView.setVisibility(View.VISIBLE);
        return this;
    }

    public SNBToast setText(int res) {
        mTextView.setText(res);
        return this;
    }

    public SNBToast setText(CharSequence text) {
        mTextView.setText(text);
        return this;
    }

    /**
     * After cancelToast there is no toast, so show and setDuration do nothing.
     */
    public SNBToast show() {
        if (mToast != null) {
            mToast.show();
        }
        return this;
    }

    public SNBToast setDuration(int duration) {
        if (mToast != null) {
            mToast.setDuration(duration);
        }
        return this;
    }
}

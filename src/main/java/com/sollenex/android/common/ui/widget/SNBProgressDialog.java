/*
 * Builds a dialog with no title that fills the window, dims what lies behind it, has a transparent
 * background and shows a progress layout with the given message. The message container is raised
 * by a bottom margin of one tenth of the content height.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.ui.R;
import com.sollenex.android.common.ui.util.UIUtil;

public class SNBProgressDialog extends Dialog {

    public SNBProgressDialog(Context context, int stringResId) {
        // Resolves the string resource and delegates, so both constructors share one setup path.
        this(context, context.getString(stringResId));
    }

    public SNBProgressDialog(Context context, String text) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_progress_view);

        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only the size and gravity change.
        lp.copyFrom(mWindow.getAttributes());
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        mWindow.setAttributes(lp);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        TextView loadingView = (TextView) findViewById(R.id.load_more_text);
        loadingView.setText(text);
        View progressContainer = findViewById(R.id.load_more_container);
        LinearLayout.LayoutParams containerlp = (LinearLayout.LayoutParams) progressContainer.getLayoutParams();
        // For a content height of 1000 px the margin is 100 px, and the cast drops any fraction.
        containerlp.bottomMargin = (int) (UIUtil.getContentHeight(getContext()) * 0.1f);
        progressContainer.setLayoutParams(containerlp);
    }

}

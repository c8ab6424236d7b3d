/*
 * Lays out children two per row: each pair shares a horizontal LinearLayout with weight sum 2
 * inside this vertical one, and itemCount tells addView when to open a new row.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GridLinearLayout extends LinearLayout {
    private int itemCount = 0;

    public GridLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child) {
        if (itemCount % 2 == 0) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setWeightSum(2);
            super.addView(lineLayout);
        }
        // The row index is itemCount / 2; for example, the third child (itemCount 2) opens and
        // fills row 1.
        LinearLayout linearLayout = (LinearLayout)getChildAt(itemCount / 2 );
        linearLayout.addView(child);
        LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
        params.weight = 1;
        child.setLayoutParams(params);
        itemCount++;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        itemCount = 0;
    }
}

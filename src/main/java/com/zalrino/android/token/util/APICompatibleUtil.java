/*
 * Thin wrappers used by XmlCustomTextView and UIUtil; ContextCompat.getColor resolves a colour
 * resource with the context's theme where the API level allows.
 */
package com.zalrino.android.token.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Calls whose framework form depends on the API level.
 */
public class APICompatibleUtil {

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}

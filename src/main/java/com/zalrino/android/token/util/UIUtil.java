/*
 * Screen helpers: dip-to-pixel conversion, theme colour lookup and the display height in pixels.
 */
package com.zalrino.android.token.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class UIUtil {

    public static float dipToPix(Context context, int dip) {
        // Scales by display density, so 10 dip on a density-2.0 screen gives 20.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * The colour a theme attribute holds, directly or as a colour resource; 0 when the theme lacks it.
     */
    public static int getAttrColor(int attr, Context context, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so an attribute pointing at another attribute or
        // resource resolves to its final value.
        if (!theme.resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return APICompatibleUtil.getColor(context, value.resourceId);
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

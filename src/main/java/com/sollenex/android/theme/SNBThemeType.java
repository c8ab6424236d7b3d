package com.sollenex.android.theme;

/**
 * 用来支持换肤功能的主题类型
 * 目前只分为两个模式：
 * DAY  是日间模式
 * NIGHT 是夜间模式
 */

public enum  SNBThemeType {
    /**
     * Default theme held by SNBThemeManager.
     */
    DAY,
    NIGHT
}

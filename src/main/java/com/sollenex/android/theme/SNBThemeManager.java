/*
 * Holds the app's day or night theme in one lazily created shared instance; callers set it with
 * setAppTheme and read it with getAppTheme.
 */
package com.sollenex.android.theme;

/**
 * 这是一个基础库， 使用它的单例方法，用以设置App模式 和 获取App模式
 */

public class SNBThemeManager {
    private static SNBThemeManager mInstance = null;

    /**
     * Starts as DAY and is kept only in memory, so each process start returns to DAY.
     */
    private SNBThemeType mAppTheme = SNBThemeType.DAY;

    /**
     * 采用单例模式
     */
    private SNBThemeManager() {}

    public static SNBThemeManager getInstance() {
        if (SNBThemeManager.mInstance == null) {
            SNBThemeManager.mInstance = new SNBThemeManager();
        }
        return SNBThemeManager.mInstance;
    }


    /*----------App Theme manager ---------------------
             当某个App需要切换到夜间模式时，可以通过以下的方式切换
     */

    public void setAppTheme(SNBThemeType themeType) {
        mAppTheme = themeType;
    }

    public SNBThemeType getAppTheme() {
        return mAppTheme;
    }


}

package com.sollenex.android.theme;

/**
 * 如果某个模块需要支持换肤功能，则需要实现此换肤接口
 */

public interface SNBModuleTheme {

    /**
     * 应用一个主题动作
     * 实现类主要操作的有：
     * 1， 设置显示图片的切换， 如 imageView.setImageResource(resourceId)
     * 2， 设置背景色的切换， 如 view.setBackgroundResource(resourceId)
     * 3， 设置字体颜色的切换， 如 view.setTextColor(resourceId)
     * 4， 更换整个背景
     *
     * 以上的所有方法 resourceId 参数，其应该是存在两份图片， 并根据 SNBThemeType 进行切换的
     *
     * @param themeType
     * @param resourceId
     */
    void setThemeResource(SNBThemeType themeType, int resourceId);
}

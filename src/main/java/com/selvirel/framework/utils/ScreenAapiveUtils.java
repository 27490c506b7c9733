/*
 * Detects the Meizu brand by an exact, case-sensitive match on Build.BRAND. Also returns a fixed
 * smart bar height of 48 dp converted to pixels with the screen density: density 3 gives (int)(144
 * + 0.5) = 144.
 */
package com.selvirel.framework.utils;

import android.content.Context;
import android.os.Build;

/**
 * 屏幕适配类
 */

public class ScreenAapiveUtils {
    /**
     * 是否是魅族系统
     */
    public static boolean isMeiZu() {
        String BRAND = Build.BRAND;
        return !StringUtil.isNull(BRAND) && "Meizu".equals(BRAND);
    }

    /**
     * 获取魅族系统 虚拟按键的高度
     */
    public static int getSmartBarHeight(Context context) {
        float density = UIUtil.getDisplaySize().density;
        return (int) (48 * density + 0.5F);
    }
}

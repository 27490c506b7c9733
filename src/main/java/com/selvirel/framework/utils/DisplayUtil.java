/*
 * Converts between dp, sp and pixels with the density factor passed in, rounding by adding 0.5
 * before truncating: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
 */
package com.selvirel.framework.utils;

public class DisplayUtil {

    public static int dip2px(float dpValue, float density)
    {
        return (int)(dpValue * density + 0.5F);
    }

    public static int px2dip(float pxValue, float density)
    {
        return (int)(pxValue / density + 0.5F);
    }

    /**
     * px转sp
     */
    public static int px2sp(float px,float scaledDensity){
        return (int) (px/scaledDensity + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(float sp,float scaledDensity){
        return (int) (sp * scaledDensity + 0.5f);
    }

}

package com.selvirel.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.selvirel.framework.MyFramwork;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 系统信息工具类
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /**
     * True when there is a connected network. Without the network-state permission or a
     * ConnectivityManager it answers true, so requests are still tried.
     */
    public static boolean isNetActive() {
        try {
            ConnectivityManager cm = (ConnectivityManager) MyFramwork.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }

    /**
     * The device's ANDROID_ID. Where the system has none, a UUID derived from the build and the
     * package is returned instead, the same on every call on one device, e.g.
     * "4b1c...-....-....-....-............".
     */
    public static String getAndroidId() {
        Context context = MyFramwork.getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtil.isNull(id)) {
            String seed = Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT + context.getPackageName();
            id = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
        }
        return id;
    }

    /**
     * versionName of this app, "" when it cannot be read.
     */
    public static String getVersion() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * versionCode of this app, 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 应用可用内存(KB)：系统给每个应用的内存上限，取不到时用虚拟机的最大内存
     */
    public static int getMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long kb = 0;
        if (am != null) {
            kb = am.getMemoryClass() * 1024L;
        }
        if (kb <= 0) {
            kb = Runtime.getRuntime().maxMemory() / 1024;
        }
        return (int) Math.min(kb, Integer.MAX_VALUE);
    }

    /**
     * 检查某个包名的应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || StringUtil.isNull(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo() {
        Context context = MyFramwork.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

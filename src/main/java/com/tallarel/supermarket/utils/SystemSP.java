package com.tallarel.supermarket.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences (saved phone and password hash, agreement flag, last location). PersonelSP
 * is its per-user twin; this one has a single fixed file that does not change with the user.
 */
public class SystemSP {

    private static final String SP_NAME = "system";

    private static SharedPreferences prefs;

    /**
     * Must be called before any accessor; MyApplication does it at start-up.
     */
    public static void newInstance(Context context) {
        prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * If it was never initialised, this prints a stack trace and returns null. Every accessor
     * below then throws NullPointerException.
     */
    public static SharedPreferences getInstance() {
        if (prefs == null) {
            try {
                throw new Exception("please init SystemSP");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prefs;
    }

    public static void setBooleanValue(String key, boolean value) {
        // commit() writes synchronously on the calling thread.
        getInstance().edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanValue(String key) {
        return getInstance().getBoolean(key, false);
    }

    public static void setStringValue(String key, String value) {
        getInstance().edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as "".
     */
    public static String getStringValue(String key) {
        return getInstance().getString(key, "");
    }

}

/*
 * Holds one SharedPreferences file in a static field and offers typed get, set and remove helpers
 * on it. newInstance must be called with a context and file name before any helper; each setter
 * writes synchronously with commit, and each getter falls back to a fixed default when the key is
 * absent.
 */
package com.tallarel.supermarket.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PersonelSP {

    private static SharedPreferences prefs;

    /**
     * A later call swaps in another file for all helpers.
     */
    public static void newInstance(Context context, String spName) {
        prefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * When uninitialized this only prints a stack trace and returns null, so the helpers then
     * throw NullPointerException on edit or get.
     */
    public static SharedPreferences getInstance() {
        if (prefs == null) {
            try {
                throw new Exception("please init PersonelSP");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prefs;
    }

    public static void setBooleanValue(String key, boolean value) {
        // commit blocks until written; its success flag is discarded.
        getInstance().edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanValue(String key) {
        return getInstance().getBoolean(key, false);
    }

    public static void setStringValue(String key, String value) {
        getInstance().edit().putString(key, value).commit();
    }

    public static String getStringValue(String key) {
        return getInstance().getString(key, "");
    }

    public static String getStringValue(String key, String defValue) {
        return getInstance().getString(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        getInstance().edit().putInt(key, value).commit();
    }

    public static int getIntValue(String key) {
        // Absent keys return -1, so stored values of -1 cannot be told apart from missing ones.
        return getInstance().getInt(key, -1);
    }

    /**
     * Removes only the given key, not the whole file.
     */
    public static void clearData(String key) {
        getInstance().edit().remove(key).commit();
    }

}

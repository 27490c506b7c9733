package com.tallarel.supermarket.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 常用的输入校验规则
 */
public class CommonRegex {

    /**
     * 大陆手机号：11 位数字，以 1 开头
     */
    private static final Pattern CN_MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 身份证号：15 位数字，或 17 位数字加一位数字或 X
     */
    private static final Pattern ID = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    /**
     * Null or empty text never matches. Example: "13800138000" matches, "23800138000" and
     * "1380013800" do not.
     */
    public static boolean matchCNMobileNumber(String number) {
        return !TextUtils.isEmpty(number) && CN_MOBILE.matcher(number).matches();
    }

    /**
     * Checks the form only (length and characters), not the check digit or the birth date.
     */
    public static boolean matchID(String id) {
        return !TextUtils.isEmpty(id) && ID.matcher(id).matches();
    }
}

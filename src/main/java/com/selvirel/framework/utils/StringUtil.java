/*
 * String helpers for input fields, blank checks and number formatting, where blank means empty
 * after trimming whitespace.
 */
package com.selvirel.framework.utils;

import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * 字符串操作工具类
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * @param editText 去掉首尾空白后写回输入框
     * @return 去掉首尾空白的输入
     */
    public static String getInput(EditText editText) {

        String input = editText.getText().toString();
        // Writes back only when trimming changes the text, so an unchanged field is not reset.
        if (!input.equals(input.trim())) {
            editText.setText(input.trim());
        }
        return input.trim();
    }

    /**
     * @param editText text为空返回true
     */
    public static boolean isNull(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean isNull(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static String getNumString(long num){
        // Pads only values below 10: 7 gives "07", and 123 stays "123".
        return num < 10? "0"+num : num + "";
    }

    public static String formatt(double money){
        // Always gives two decimals and at least one integer digit, with DecimalFormat's default
        // half-even rounding: 3.456 gives "3.46" and 0.5 gives "0.50".
        DecimalFormat mFormat = new DecimalFormat("#0.00");
        return mFormat.format(money);
    }

    public static String formatt(double money,String patten){
        DecimalFormat mFormat = new DecimalFormat(patten);
        return mFormat.format(money);
    }
}

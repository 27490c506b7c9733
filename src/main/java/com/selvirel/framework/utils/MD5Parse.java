package com.selvirel.framework.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Parse {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Parse() {
    }

    /**
     * 32位小写MD5，例如 "123456" 得到 "e10adc3949ba59abbe56e057f20f883e"。null 返回 null。
     */
    public static String parseStrToMd5L32(String str) {
        if (str == null) {
            return null;
        }
        try {
            // The UTF-8 bytes are hashed, so Chinese text gives the same digest as on a server.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

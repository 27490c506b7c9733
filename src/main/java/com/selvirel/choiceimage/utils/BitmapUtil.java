/*
 * Loads an image file scaled down to roughly fit 480x800 and writes a bitmap to a file as a JPEG
 * of at most about 100KB. getimage reads the file twice: a bounds-only pass picks a sample size,
 * then a real decode applies it. compressBmpToFile lowers JPEG quality in memory before touching
 * the disk, so the file is written once.
 */
package com.selvirel.choiceimage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：先按尺寸采样读取，再按质量压缩写入文件
 */
public class BitmapUtil {
    // 读取时长边不超过的像素
    private static final float MAX_WIDTH = 480f;
    private static final float MAX_HEIGHT = 800f;
    // 写入文件的最大大小，单位KB
    private static final int MAX_SIZE_KB = 100;

    /**
     * 按尺寸采样读取图片，宽不超过480、高不超过800(按比例缩小)。
     *
     * @param srcPath 文件路径，可以带"file://"前缀
     * @return 读取失败返回null
     */
    public static Bitmap getimage(String srcPath) {
        if (srcPath == null) return null;
        // A "file:" URI is turned into a plain path, because decodeFile takes paths, not URIs.
        String path = srcPath.startsWith("file:") ? Uri.parse(srcPath).getPath() : srcPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读取尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        // Example: 1920x1080 is wider than tall, so sample = 1920/480 = 4; 1080x1920 gives
        // 1920/800 = 2.4, cut to 2. When the bounds are not positive, neither branch applies and
        // sample stays 1.
        int sample = 1;
        if (w > h && w > MAX_WIDTH) {
            sample = (int) (w / MAX_WIDTH);
        } else if (w <= h && h > MAX_HEIGHT) {
            sample = (int) (h / MAX_HEIGHT);
        }
        if (sample < 1) sample = 1;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片按JPEG质量压缩到100KB以内(质量最低降到10)写入文件，文件原有内容被覆盖。
     *
     * @return 是否写入成功；bitmap为null时不写入
     */
    public static boolean compressBmpToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) return false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer KB division lets sizes up to 100.99KB pass. Qualities 90, 80 … 10 are tried, at
        // most nine encodes, and 10 is kept even if still too large.
        while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = null;
        try {
            File dir = file.getParentFile();
            // FileOutputStream cannot create missing parent directories, so they are made first.
            if (dir != null && !dir.exists()) dir.mkdirs();
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on success and failure alike.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

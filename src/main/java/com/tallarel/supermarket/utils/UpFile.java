package com.tallarel.supermarket.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tallarel.supermarket.MyApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 上传单张本地图片：multipart/form-data POST，表单里带上 RequestUtil.getMap() 的公共参数（userid、token 等），
 * 图片放在 "file" 字段。uri 可以是 file:// 、content:// 或不带 scheme 的本地路径。
 */
public class UpFile {
    /**
     * Form field of the image.
     */
    public static final String FILE_KEY = "file";

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setWriteTimeout(60, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    /**
     * Uploads on the calling thread (never the main one) and returns the reply's body text.
     * A reply that is not 2xx, or an image that cannot be read, throws.
     */
    public static String run(String url, String uri) throws Exception {
        Response response = getClient().newCall(buildRequest(url, uri)).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }

    /**
     * Uploads in OkHttp's own thread; callback runs there too, not on the main thread. An image
     * that cannot be read goes to onFailure without any request being sent.
     */
    public static void run(String url, String uri, Callback callback) {
        Request request;
        try {
            request = buildRequest(url, uri);
        } catch (IOException e) {
            callback.onFailure(new Request.Builder().url(url).build(), e);
            return;
        }
        getClient().newCall(request).enqueue(callback);
    }

    private static Request buildRequest(String url, String uri) throws IOException {
        Uri image = Uri.parse(uri);
        MediaType type = MediaType.parse(getMimeType(image));
        RequestBody fileBody = RequestBody.create(type, readBytes(image));
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, String> entry : RequestUtil.getMap().entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        builder.addFormDataPart(FILE_KEY, getFileName(image), fileBody);
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    private static byte[] readBytes(Uri image) throws IOException {
        InputStream in;
        if (TextUtils.isEmpty(image.getScheme()) || "file".equals(image.getScheme())) {
            in = new FileInputStream(new File(image.getPath()));
        } else {
            in = MyApplication.getContext().getContentResolver().openInputStream(image);
            if (in == null) {
                throw new IOException("cannot open " + image);
            }
        }
        try {
            return IOUtils.toByteArray(in);
        } finally {
            in.close();
        }
    }

    /**
     * The last path segment, with ".jpg" added when it has no extension (content ids are bare
     * numbers).
     */
    private static String getFileName(Uri image) {
        String name = image.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "image";
        }
        if (!name.contains(".")) {
            name += ".jpg";
        }
        return name;
    }

    /**
     * From the content resolver for content uris, else from the extension; image/jpeg when
     * neither tells.
     */
    private static String getMimeType(Uri image) {
        String mime = null;
        if ("content".equals(image.getScheme())) {
            mime = MyApplication.getContext().getContentResolver().getType(image);
        } else {
            String path = image.getPath();
            if (path != null && path.lastIndexOf('.') >= 0) {
                String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (mime == null && ("jpg".equals(ext) || "jpeg".equals(ext))) {
                    mime = "image/jpeg";
                } else if (mime == null && "png".equals(ext)) {
                    mime = "image/png";
                }
            }
        }
        return TextUtils.isEmpty(mime) ? "image/jpeg" : mime;
    }
}

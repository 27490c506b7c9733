/*
 * Wraps Picasso loads of a Uri into an ImageView. Each public helper ends in load, which picks
 * whether to apply a transform and whether to resize. A width or height of 0 means "no resize",
 * which loadBig relies on. loadHead and loadRound fix the size at 200×200 and add a circle or
 * rounded-corner transform.
 */
package com.selvirel.choiceimage.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import com.selvirel.choiceimage.R;
import com.tallarel.supermarket.view.CircleTransform;
import com.tallarel.supermarket.view.RoundTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

// 封装一些常用的加载图片方式
public class ImageLoader {

    /**
     * 加载圆形头像
     */
    public static void loadHead(Context context, Uri url, ImageView head) {
        load(context, url, new CircleTransform(), 200, 200, head);
    }

    /**
     * 加载圆角图片
     */
    public static void loadRound(Context context, Uri url, ImageView imageView) {
        Resources resources = context.getResources();
        // The corner radius comes from the radius dimension, read as a pixel float for the current
        // screen.
        load(context, url, new RoundTransform(resources.getDimension(R.dimen.radius)), 200, 200, imageView);
    }

    /**
     * 加载小图
     */
    public static void loadSmall(Context context, Uri url, ImageView imageView, int width, int height) {
        loadWH(context, url, imageView, width, height);
    }

    /**
     * 加载指定高宽图片
     */
    public static void loadWH(Context context, Uri url, ImageView imageView, int width, int height) {
        load(context, url, null, width, height, imageView);
    }

    /**
     * 加载大图
     */
    public static void loadBig(Context context, Uri url, ImageView imageView) {
        loadWH(context, url, imageView, 0, 0);
    }

    public static void load(Context context, Uri url, Transformation transformation, int width, int height, ImageView image) {
        if (transformation == null) {
            // Resizing happens only when both sides are non-zero; e.g. (200, 0) loads the image at
            // full size.
            if (width == 0 || height == 0) {
                Picasso.with(context).load(url).into(image);
            } else {
                // centerCrop is only called together with resize, because Picasso needs a target
                // size to crop to.
                Picasso.with(context).load(url).resize(width, height).centerCrop().into(image);
            }
        } else {
            if (width == 0 || height == 0) {
                Picasso.with(context).load(url).transform(transformation).into(image);
            } else {
                // Picasso runs its resize and crop before custom transformations, so the rounded
                // or circle transform works on the 200×200 result whatever the call order here.
                Picasso.with(context).load(url).transform(transformation).centerCrop().resize(width, height).into(image);
            }
        }
    }
}

/*
 * Loads images from a Uri into ImageView objects through Picasso, with presets that fix the target
 * size and optional shape. Every preset funnels into load, which chooses whether to resize, crop
 * and transform based on the transformation and the two dimensions, so the presets differ only in
 * the arguments they pass.
 */
package com.tallarel.supermarket.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.view.CircleTransform;
import com.tallarel.supermarket.view.RoundTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class ImageLoader {

    /**
     * Circular crop at a 200 by 200 target.
     */
    public static void loadHead(Context context, Uri uri, ImageView imageView) {
        load(context, uri, new CircleTransform(), 200, 200, imageView);
    }

    /**
     * Rounded corners whose radius comes from the app's radius dimension resource, at a 200 by 200
     * target.
     */
    public static void loadRound(Context context, Uri uri, ImageView imageView) {
        load(context, uri, new RoundTransform(context.getResources().getDimension(R.dimen.radius)), 200, 200, imageView);
    }

    /**
     * Plain 300 by 300 center-cropped image with no shape transform.
     */
    public static void loadSmall(Context context, Uri uri, ImageView imageView) {
        loadWH(context, uri, imageView, 300, 300);
    }

    public static void loadWH(Context context, Uri uri, ImageView imageView, int width, int height) {
        load(context, uri, null, width, height, imageView);
    }

    /**
     * Passing 0 for both sizes makes load skip resize and crop, so the image is decoded at its own
     * size.
     */
    public static void loadBig(Context context, Uri uri, ImageView imageView) {
        loadWH(context, uri, imageView, 0, 0);
    }

    /**
     * If either width or height is 0, no resize or centerCrop is applied. A null transformation
     * means no custom transformation.
     */
    public static void load(Context context, Uri uri, Transformation transformation, int width, int height, ImageView imageView) {
        // Picasso.with returns the shared Picasso instance for the app, so every call reuses one
        // cache and thread pool.
        Picasso picaso = Picasso.with(context);
        if (transformation == null) {
            if (width == 0 || height == 0) {
                picaso.load(uri).into(imageView);
            } else {
                // centerCrop is only ever used together with resize, because it needs a target
                // size to crop to.
                picaso.load(uri).resize(width, height).centerCrop().into(imageView);
            }
        } else {
            if (width == 0 || height == 0) {
                picaso.load(uri).transform(transformation).into(imageView);
            } else {
                picaso.load(uri).transform(transformation).centerCrop().resize(width, height).into(imageView);
            }
        }
    }

}

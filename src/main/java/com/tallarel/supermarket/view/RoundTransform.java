package com.tallarel.supermarket.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso 变换：给图片加圆角，radius 为圆角半径（像素）。
 */
public class RoundTransform implements Transformation {
    /**
     * Radius (px) of the no-argument form, used for the 100x100 thumbnails of UriAdapter.
     */
    private static final float DEFAULT_RADIUS = 10f;

    private float radius;

    public RoundTransform() {
        this(DEFAULT_RADIUS);
    }

    public RoundTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso requires the source to be recycled when another bitmap is returned.
        source.recycle();
        return bitmap;
    }

    /**
     * The radius is part of the key, so the cache keeps different radii apart.
     */
    @Override
    public String key() {
        return "round(" + radius + ")";
    }
}

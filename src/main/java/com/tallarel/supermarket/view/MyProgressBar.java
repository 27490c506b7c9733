/*
 * Draws a custom horizontal progress bar: it fills the whole view with a solid colour, tiles a
 * body bitmap from the left edge up to the progress position, then draws a head bitmap that ends
 * at that position. The two bitmaps are loaded once in the constructor and reused on every draw,
 * and setProgress forces a redraw so the tiles follow each change.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import com.tallarel.supermarket.R;

public class MyProgressBar extends ProgressBar {
    /**
     * Set in onDraw to record whether the body tiles fit the space before the head exactly; only
     * that same draw pass reads it.
     */
    private boolean isDivisible;
    Paint mPaint = new Paint();
    private Bitmap mBitmap, mBitmapHead;

    public MyProgressBar(Context context) {
        this(context, null);

    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both drawables are cast to BitmapDrawable, so these resources must be bitmap images
        // rather than shapes or vectors.
        BitmapDrawable centerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.progress_center_bg);
        mBitmap = centerDrawable.getBitmap();
        BitmapDrawable headDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.progress_head_bg);
        mBitmapHead = headDrawable.getBitmap();

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getResources().getColor(R.color.category_black));
        int mW = getWidth();
        int mH = getHeight();
        int mPW = mW - getPaddingLeft() - getPaddingRight();
        int mPH = mH - getPaddingTop() - getPaddingBottom();
        Log.i("kmvdlkdv", "" + mPH);
        Log.i("kmvdlkdv111", "" + mBitmap.getHeight());
        Log.i("kmvdlkdv222", "" + mBitmapHead.getHeight());
        // Filled width is the padded width times progress/max: width 300, progress 40, max 100
        // gives mOff 300*0.6 = 180 and mPWOff 120.
        int mOff = (int) (mPW * (1f - getProgress() * 1.0f / getMax()));
        int mPWOff = mPW - mOff;
        canvas.drawRect(0, 0, mW, mH, mPaint);
        // Places the head so its right edge meets mPWOff: with mPWOff 120 and a head 20 wide,
        // restX is 100.
        int restX = mPWOff - mBitmapHead.getWidth();
        int top = 0;
        // Centres the strip vertically only when the inner height is taller than the body bitmap;
        // otherwise it starts at the top.
        if (mPH > mBitmap.getHeight()) {
            top = (mPH - mBitmap.getHeight()) / 2;
        }
        int count;
        // Tile count rounds up: restX 100 with a body 30 wide leaves remainder 10, so count is 4.
        if (restX % mBitmap.getWidth() == 0) {
            isDivisible = true;
            count = restX / mBitmap.getWidth();
        } else {
            isDivisible = false;
            count = restX / mBitmap.getWidth() + 1;
        }
        Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        int left;
        int height = mBitmap.getHeight();
        int right;
        // Tile the body bitmap up to the progress position, then draw the head on top
        for (int i = 0; i < count; i++) {
            left = i * mBitmap.getWidth();
            // A partial last tile ends at mPWOff, not after a full width; in the example it spans
            // 90 to 120, under the head drawn from 100.
            if (!isDivisible && i == count - 1) {
                right = mPWOff;
            } else {
                right = left + mBitmap.getWidth();
            }
            Rect dst = new Rect(left, top, right, top + height);
            canvas.drawBitmap(mBitmap, src, dst, null);
        }
        canvas.drawBitmap(mBitmapHead, restX, top, null);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Redraws after every change, because the tile count comes from getProgress.
        invalidate();
    }
}

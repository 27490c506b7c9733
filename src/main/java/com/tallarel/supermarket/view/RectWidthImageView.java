/*
 * ImageView that keeps a fixed aspect ratio: it takes its width from the parent's measure spec and
 * derives its height from the heightRatio and widthRatio attributes.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tallarel.supermarket.R;

public class RectWidthImageView extends ImageView {

	private int mWidth;
	private int mHeight;

	public RectWidthImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.RectWidthImageView, defStyleAttr, 0);
		// Both ratios default to 1, which gives a square view.
		mHeight = a.getInt(R.styleable.RectWidthImageView_heightRatio, 1);
		mWidth = a.getInt(R.styleable.RectWidthImageView_widthRatio, 1);
		a.recycle();
	}

	public RectWidthImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RectWidthImageView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		int width = getMeasuredWidth();
		// Integer maths truncates: width 300 with heightRatio 2 and widthRatio 3 gives 200.
		int height = width * mHeight / mWidth;

		// Passes both sizes as EXACTLY, so the ImageView measures to exactly this size.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}

}

/*
 * Draws a small open chevron of two lines, 2R wide and R tall, where R is 4dp converted to pixels.
 * isRegular selects a downward V or an upward caret, and both setters redraw at once.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tallarel.supermarket.R;
import com.selvirel.framework.utils.DisplayUtil;

public class RegularTriangleView extends View {
	private Context mContext;
	private Integer mPaintColor ;
	private boolean isRegular;

	public RegularTriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
		// isRegular chooses the direction (default true), and paintColor the colour (default
		// grey).
		isRegular = array.getBoolean(R.styleable.TriangleView_isRegular, true);
		// onDraw unboxes mPaintColor, so it has to be set before the first draw; the one-argument
		// constructor leaves it null until setPaintColor runs.
		mPaintColor = array.getInteger(R.styleable.TriangleView_paintColor, mContext.getResources().getColor(R.color.grey));
	}

	public RegularTriangleView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The Paint is rebuilt on each draw, so colour and stroke width always follow the current
		// fields.
		Paint paint = new Paint();
		paint.setColor(mPaintColor);
		paint.setStrokeWidth(DisplayUtil.dip2px(1, mContext.getResources().getDisplayMetrics().density));

		int R = DisplayUtil.dip2px(4, mContext.getResources().getDisplayMetrics().density);
		// True draws from the top corners down to the bottom midpoint (V); false draws from the
		// bottom corners up to the top midpoint (^).
		if (isRegular) {
			canvas.drawLine(0, 0, R, R, paint);
			canvas.drawLine(R, R, 2 * R, 0, paint);
		} else {
			canvas.drawLine(0, R, R, 0, paint);
			canvas.drawLine(R, 0, 2 * R, R, paint);
		}

	}

	public void setPaintColor(Integer paintColor) {
		mPaintColor = paintColor;
		invalidate();
	}

	public void setRegular(boolean regular) {
		isRegular = regular;
		invalidate();
	}

}

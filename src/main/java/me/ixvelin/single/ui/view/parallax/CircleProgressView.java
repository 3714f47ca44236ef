/*
 * Draws a stroked arc that stands for a percentage, with its colour and stroke width read once
 * from XML attributes when the view is built. setProgress turns a 0–100 value into a sweep angle
 * and requests a redraw, and onDraw paints the arc from a fixed start angle.
 */
package me.ixvelin.single.ui.view.parallax;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
	
	private RectF bounds;
	private int strokeWidth;
	private Paint paint;
	/**
	 * 270 degrees is the top of the circle in Canvas angles, so the arc grows clockwise from
	 * twelve o'clock.
	 */
	private float startAngle = 270;
	private float sweepAngle = 60;
	private int progress;
	
	public CircleProgressView(Context context) {
		super(context);
		applyAttributes(context, null);
	}
	
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs) {
		// The stroke color and the stroke width both default to 0.
		TypedArray a = context.obtainStyledAttributes(attrs, me.ixvelin.single.R.styleable.CircleProgressView);
		int color = a.getColor(me.ixvelin.single.R.styleable.CircleProgressView_cpvColor, 0);
		strokeWidth = a.getDimensionPixelSize(me.ixvelin.single.R.styleable.CircleProgressView_cpvStrokeWidth, 0);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounding rectangle is built on the first draw from the size at that moment and is
		// then reused.
		if (bounds == null) {
			// Insetting by half the stroke keeps the stroke's outer edge inside the view;
			// strokeWidth/2 is integer division, so a 5px stroke insets by 2.
			bounds = new RectF(strokeWidth/2, strokeWidth/2, getWidth()-strokeWidth/2, getHeight()-strokeWidth/2);
		}
		canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
		
		
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		// The integer product is divided before the float assignment, so the result is truncated:
		// progress 33 gives 33*360/100 = 118, not 118.8.
		sweepAngle = this.progress * 360 / 100;
		invalidate();
	}

}

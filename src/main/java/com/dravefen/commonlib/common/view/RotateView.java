/*
 * Draws a Drawable at its intrinsic size and, while rotating, spins the canvas about the view
 * centre by an angle grown from elapsed wall-clock time. setRotateView sets speed and direction
 * and restarts the clock, and setVisibility starts or stops the spin when visibility really
 * changes. Each rotating onDraw calls invalidate, so frames keep coming until rotation stops.
 * onMeasure sizes the view from the drawable, so setDrawable must be called before layout or
 * drawing.
 */
package com.dravefen.commonlib.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绕中心自旋转的View
 */
public class RotateView extends View
{
	private Drawable mDrawable;
	
	private boolean mRotating;
	private float mSpeed;
	private boolean mClockwise;
	/**
	 * Wall-clock milliseconds at which rotation last started; the angle is measured from here, so
	 * resetting it snaps the drawable back to angle 0.
	 */
	private long mStartTime;
	
	public RotateView(Context context)
	{
		super(context);
	}
	public RotateView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public RotateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setDrawable(Drawable drawable)
	{
		mDrawable = drawable;
		// Layout is requested because the measured size comes from the drawable's intrinsic size.
		requestLayout();
		invalidate();
	}
	
	/**
	 * 设置自旋转视图参数
	 * 
	 * @param speed      旋转速度（度/毫秒）
	 * @param clockwise  是否顺时针旋转
	 */
	public void setRotateView(float speed, boolean clockwise)
	{
		mSpeed = speed;
		mClockwise = clockwise;
		mRotating = true;
		mStartTime = System.currentTimeMillis();
		invalidate();
	}
	
	private void startRotate() {
		mRotating = true;
		mStartTime = System.currentTimeMillis();
		invalidate();
	}
	
	private void stopRotate() {
		mRotating = false;
		invalidate();
	}
	
	/**
	 * 判断当前View是否处于转动状态
	 * 
	 * @return 是否处于转动状态
	 */
	public boolean isRotating() {
		return mRotating;
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		// Acting only on a real change means a repeated VISIBLE call does not reset mStartTime and
		// make the spin jump back.
		if(getVisibility() != visibility)
		{
			super.setVisibility(visibility);
			if(visibility == View.GONE || visibility == View.INVISIBLE)
			{
				stopRotate();
			}
			else
			{
				// Turns rotation on even if setRotateView was never called; then mSpeed is 0 and
				// the angle stays at 0 (or 360 when counter-clockwise, the same pose).
				startRotate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mRotating)
		{
			canvas.save();
			
			// Example: speed 0.36 degrees per ms, 1000 ms later gives 360 degrees, one full turn
			// per second; the angle keeps growing past 360.
			int offsetTime = (int) (System.currentTimeMillis() - mStartTime);
			float angle = offsetTime * mSpeed;
			if(!mClockwise)
			{
				// Counter-clockwise by reflecting the angle: 90 becomes 270, the same as -90.
				angle = 360 - angle;
			}
			// Translate, rotate, translate back pivots about the view centre (integer halves); the
			// drawable sits at (0,0), so it spins about its own centre only when its size matches
			// the view.
			canvas.translate(getWidth() / 2, getHeight() / 2);
			canvas.rotate(angle);
			canvas.translate(-getWidth() / 2, -getHeight() / 2);
		}

		// Bounds use the intrinsic size, so an EXACTLY size larger or smaller than the drawable
		// neither scales nor centres it.
		mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), 
				mDrawable.getIntrinsicHeight());
		mDrawable.draw(canvas);
		
		if(mRotating)
		{
			canvas.restore();
			// Calling invalidate from onDraw schedules the next frame; the loop ends only when
			// mRotating turns false.
			invalidate();
		}
		
		super.onDraw(canvas);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		
		width = getMeasuredWidth(widthMeasureSpec);
		height = getMeasuredHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	/**
	 * AT_MOST caps the intrinsic width at the parent's limit, EXACTLY takes the parent's size,
	 * UNSPECIFIED keeps the intrinsic width; e.g. intrinsic 48 under AT_MOST 30 gives 30.
	 */
	private int getMeasuredWidth(int measureSpec) {
		int result = mDrawable.getIntrinsicWidth();
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case MeasureSpec.AT_MOST:
			result = Math.min(specSize, result);
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Same rules as getMeasuredWidth, applied to the intrinsic height.
	 */
	private int getMeasuredHeight(int measureSpec) {
		int result = mDrawable.getIntrinsicHeight();
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case MeasureSpec.AT_MOST:
			result = Math.min(specSize, result);
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		default:
			break;
		}
		
		return result;
	}
}

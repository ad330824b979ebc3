/*
 * Draws the picture normally until setRound(true) is called. After that, onDraw rebuilds a circle
 * path on each frame, centred in the view with a radius of half the shorter side, clips the canvas
 * to it around the ImageView's own drawing and then restores the canvas.
 */
package com.fenvavio.highschool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, once setRound(true) is called, draws its picture clipped to a circle (the
 * avatars).
 */
public class RoundAngleImageView extends ImageView {
	private boolean mRound;
	private final Path mClipPath = new Path();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRound(boolean round) {
		mRound = round;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mRound) {
			super.onDraw(canvas);
			return;
		}
		mClipPath.reset();
		// For example, a 120×80 view gets a circle of radius 40 centred at (60, 40), so its left
		// and right sides are cut off.
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}

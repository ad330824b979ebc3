/*
 * Turns an over flip into the platform's edge glow. calculate adds each drag step to the running
 * total and pulls the top glow when the total is negative, otherwise the bottom one, by the step's
 * share of the view height. It returns 0, so the content stays put. draw paints both glows, the
 * bottom one after turning the canvas half a turn; overFlipEnded releases them and resets the
 * total.
 */
package com.fenvavio.highschool.flipview;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

/**
 * Shows an over flip as a glow at the edge that is pulled; the content itself does not move.
 */
public class GlowOverFlipper implements OverFlipper
{
    private final FlipView mFlipView;
    private final EdgeEffect mTopEdgeEffect;
    private final EdgeEffect mBottomEdgeEffect;
    private float mTotalOverFlip;

    public GlowOverFlipper(FlipView flipView)
    {
        mFlipView = flipView;
        mTopEdgeEffect = new EdgeEffect(flipView.getContext());
        mBottomEdgeEffect = new EdgeEffect(flipView.getContext());
    }

    @Override
    public float getTotalOverFlip()
    {
        return mTotalOverFlip;
    }

    @Override
    public void overFlipEnded()
    {
        mTopEdgeEffect.onRelease();
        mBottomEdgeEffect.onRelease();
        mTotalOverFlip = 0;
    }

    @Override
    public float calculate(float deltaY, float totalOverFlip, float totalDeltaY)
    {
        mTotalOverFlip = totalOverFlip + deltaY;
        // For example, a 40 px step on an 800 px tall view pulls by 0.05.
        float pull = Math.abs(deltaY) / mFlipView.getHeight();
        (mTotalOverFlip < 0 ? mTopEdgeEffect : mBottomEdgeEffect).onPull(pull);
        return 0;
    }

    @Override
    public boolean draw(Canvas canvas)
    {
        int width = mFlipView.getWidth();
        int height = mFlipView.getHeight();
        mTopEdgeEffect.setSize(width, height);
        mBottomEdgeEffect.setSize(width, height);
        boolean needsInvalidate = mTopEdgeEffect.draw(canvas);
        int restoreCount = canvas.save();
        canvas.rotate(180, width / 2f, height / 2f);
        needsInvalidate |= mBottomEdgeEffect.draw(canvas);
        canvas.restoreToCount(restoreCount);
        return needsInvalidate;
    }
}

package com.fenvavio.highschool.flipview;

import android.graphics.Canvas;

/**
 * Shows an over flip by letting the content follow the drag like a stretched rubber band: the
 * further it is pulled, the less it moves, never beyond MAX_OVER_FLIP; it snaps back on release.
 */
public class RubberBandOverFlipper implements OverFlipper
{
    private static final float MAX_OVER_FLIP = 300;
    private float mTotalOverFlip;

    @Override
    public float getTotalOverFlip()
    {
        return mTotalOverFlip;
    }

    @Override
    public void overFlipEnded()
    {
        mTotalOverFlip = 0;
    }

    @Override
    public float calculate(float deltaY, float totalOverFlip, float totalDeltaY)
    {
        mTotalOverFlip = totalDeltaY / (1 + Math.abs(totalDeltaY) / MAX_OVER_FLIP);
        return mTotalOverFlip - totalOverFlip;
    }

    @Override
    public boolean draw(Canvas canvas)
    {
        return false;
    }
}

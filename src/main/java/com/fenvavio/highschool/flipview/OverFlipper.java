package com.fenvavio.highschool.flipview;

import android.graphics.Canvas;

/**
 * This interface declares all the functions necessary to display over flip
 * effects. Classes that implement OverFlipper know how to display overflip
 * effects.
 */
public interface OverFlipper
{
    /**
     * Returns the current total over flip (over pull) value. This is the amount
     * that the content has already been dragged. A value of 0 simply means that
     * the content is not being overflipped.
     * */
    float getTotalOverFlip();

    /**
     * This method is called when an overFlip touch event has ended. This must
     * be called no matter what situation occured (e.g. overFlipping, overflip
     * was not initiated after all).
     */
    void overFlipEnded();

    /**
     * Calculates the effects to display after a touch movement.
     * 
     * @param deltaY
     *            the value that the user desires to move the content. The unit
     *            is a pixel.
     * @param totalOverFlip
     *            the total current overflip value so far (in pixels).
     * @param totalDeltaY
     *            the total value that the user moved so far, since the over
     *            flip event was initiated.
     * @return the actual amount that the content has to move. It might not be
     *         the same as deltaY, since the user might have dragged to fast.
     *         (e.g. Fast fling gesture)
     */
    float calculate(float deltaY, float totalOverFlip, float totalDeltaY);

    /** Tells the over flipper to draw itself to the given canvas. */
    boolean draw(Canvas canvas);
}

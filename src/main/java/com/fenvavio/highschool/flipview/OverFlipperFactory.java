package com.fenvavio.highschool.flipview;

/**
 * This class constructs objects that implement the {@link OverFlipper}
 * interface.
 */
public class OverFlipperFactory
{
    /**
     * Creates a new overflipper object.
     * 
     * @param flipView
     *            the flip view which will display the over flip effects.
     * @param mode
     *            the type of overflip effect to use.
     * @return a new overflipper.
     */
    static OverFlipper create(FlipView flipView, OverFlipMode mode)
    {
        // Each call returns a new object. Only GLOW needs the view. A null mode throws
        // NullPointerException here.
        switch (mode)
        {
        case GLOW:
            return new GlowOverFlipper(flipView);
        case RUBBER_BAND:
            return new RubberBandOverFlipper();
        }
        // Reached only for a constant that has no case above.
        return null;
    }
}

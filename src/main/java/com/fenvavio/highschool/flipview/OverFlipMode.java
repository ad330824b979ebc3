package com.fenvavio.highschool.flipview;

/**
 * Chooses which OverFlipper OverFlipperFactory builds.
 */
public enum OverFlipMode
{
    /** The over flip will be displayed as a glow. */
    GLOW,

    /** The over flip will be displayed as a stretched rubber band. */
    RUBBER_BAND;
}

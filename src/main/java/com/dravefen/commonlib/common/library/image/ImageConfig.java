package com.dravefen.commonlib.common.library.image;

public class ImageConfig {
    /**
     * Off by default: when on, ImageUtils fills each scaled image with a marker colour.
     */
    public static boolean DEBUG = false;
}

package com.dravefen.commonlib.common.library.image;

/**
 * Callback of an image load that reprocesses the image (ImageReqData.mReProcessCallback); called
 * on a worker thread.
 */
public interface ImageReprocessCallback {
}

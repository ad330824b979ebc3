package com.dravefen.commonlib.common.library.image;

/**
 * Callback of an image load (ImageReqData.mCallback); called on a worker thread.
 */
public interface ImageCallback {
}

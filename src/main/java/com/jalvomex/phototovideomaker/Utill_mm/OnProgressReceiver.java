package com.jalvomex.phototovideomaker.Utill_mm;

/**
 * Told how far the frame generation has come, in percent.
 */
public interface OnProgressReceiver {
    void onImageProgressUpdate(int progress);
}

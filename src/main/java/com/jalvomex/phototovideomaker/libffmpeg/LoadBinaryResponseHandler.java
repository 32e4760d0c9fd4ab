package com.jalvomex.phototovideomaker.libffmpeg;

/**
 * Callbacks of FFmpeg.loadBinary, called on the main thread. Override the ones you need.
 */
public class LoadBinaryResponseHandler {

    /** The binary is installed and executable. */
    public void onSuccess() {
    }

    /** The binary could not be installed. */
    public void onFailure() {
    }
}

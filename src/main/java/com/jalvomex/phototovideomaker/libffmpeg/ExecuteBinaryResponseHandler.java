package com.jalvomex.phototovideomaker.libffmpeg;

/**
 * Callbacks of FFmpeg.execute, called on the main thread in this order: onStart, onProgress for
 * each output line, onSuccess or onFailure with the whole output, then onFinish.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of ffmpeg's output (its progress lines end in '\r' and count as lines). */
    public void onProgress(String message) {
    }

    /** The command exited with status 0. */
    public void onSuccess(String message) {
    }

    /** The command could not start or exited with another status. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}

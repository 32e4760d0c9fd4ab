/*
 * Checked exception that reports an FFmpeg command is already running; it only carries a message.
 */
package com.jalvomex.phototovideomaker.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    /**
     * @param msg message add to exception
     */
    public FFmpegCommandAlreadyRunningException(String msg) {
        super(msg);
    }

    private static final long serialVersionUID = -6772450076393566039L;

}

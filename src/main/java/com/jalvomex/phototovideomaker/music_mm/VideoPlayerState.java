package com.jalvomex.phototovideomaker.music_mm;

/** The chosen start and stop of the track, in milliseconds. */
public class VideoPlayerState {

    private int start;
    private int stop;

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}

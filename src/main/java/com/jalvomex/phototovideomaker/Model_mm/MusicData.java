package com.jalvomex.phototovideomaker.Model_mm;

/**
 * The chosen track: its file, length in milliseconds and title.
 */
public class MusicData {
    public String track_data;
    public long track_duration;
    public String track_Title;
}

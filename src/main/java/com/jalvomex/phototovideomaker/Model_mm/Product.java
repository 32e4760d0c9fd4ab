/*
 * A plain holder of four strings with getters and setters and no checks; any field may be null
 * until it is set.
 */
package com.jalvomex.phototovideomaker.Model_mm;

/**
 * One track of the online catalogue; uid is its category number.
 */
public class Product {
    private String pid;
    /**
     * Holds the category number as a string, not as an int.
     */
    private String uid;
    private String category;
    /**
     * Read back by getMp3file and used as the track's file name, including by MusicAdapter_mm.
     */
    private String mp3file;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMp3file() {
        return mp3file;
    }

    public void setMp3file(String mp3file) {
        this.mp3file = mp3file;
    }
}

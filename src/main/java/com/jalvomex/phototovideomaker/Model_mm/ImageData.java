/*
 * Holds an image path plus a selection flag and a count that callers raise and lower.
 */
package com.jalvomex.phototovideomaker.Model_mm;

/**
 * One image path. count is how many times the gallery picked it.
 */
public class ImageData {
    public String imagePath;
    boolean isSelected = false;
    /**
     * Raised by countadd and lowered by countremove.
     */
    int count = 0;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void countadd() {
        count++;
    }

    /**
     * Never goes below zero: with count at 0, calling this leaves it at 0.
     */
    public void countremove() {
        if (count > 0) {
            count--;
        }
    }
}

package com.jalvomex.phototovideomaker.Model_mm;

import java.util.ArrayList;

/**
 * One device folder of the gallery: its absolute path and its images, newest first.
 */
public class FolderData {
    String folderName;
    ArrayList<ImageData> imageData = new ArrayList<>();

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<ImageData> getImageData() {
        return imageData;
    }

    public void setImageData(ArrayList<ImageData> imageData) {
        this.imageData = imageData;
    }
}

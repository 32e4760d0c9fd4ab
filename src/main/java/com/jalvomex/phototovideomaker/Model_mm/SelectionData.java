package com.jalvomex.phototovideomaker.Model_mm;

/**
 * One tap in the gallery: the folder and file positions of the picked image, and its path.
 */
public class SelectionData {
    int folderIndex;
    int fileIndex;
    String filepath;

    public SelectionData(int folderIndex, int fileIndex, String filepath) {
        this.folderIndex = folderIndex;
        this.fileIndex = fileIndex;
        this.filepath = filepath;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public String getFilepath() {
        return filepath;
    }
}

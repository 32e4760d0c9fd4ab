/*
 * Holds one file-manager entry as a value object filled in by its constructor, with no checks.
 * Only name, path and the two kind flags have getters.
 */
package com.jalvomex.phototovideomaker.Model_mm;

import java.util.Date;

/**
 * One entry of the file manager: a folder or an audio file.
 */
public class FileItem {
    String name;
    String path;
    String modifiedDate;
    boolean isFile;
    boolean isDirectory;
    boolean isSelected;
    long size;
    Date date;
    boolean isHidden;

    /**
     * Stores every argument as given; isFile and isDirectory are independent and are not checked
     * against each other.
     */
    public FileItem(String name, String path, String modifiedDate, boolean isFile, boolean isDirectory,
                    boolean isSelected, long size, Date date, boolean isHidden) {
        this.name = name;
        this.path = path;
        this.modifiedDate = modifiedDate;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.isSelected = isSelected;
        this.size = size;
        this.date = date;
        this.isHidden = isHidden;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the full path as passed in, not the short name.
     */
    public String getPathFile() {
        return path;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}

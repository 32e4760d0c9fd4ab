package com.jalvomex.phototovideomaker.music_mm;

/**
 * One breadcrumb of the file manager: the folder's name and its path.
 */
public class Model_top_data {
    String name;
    String pathFile;

    public Model_top_data(String name, String pathFile) {
        this.name = name;
        this.pathFile = pathFile;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }
}

package com.jalvomex.phototovideomaker.Utill_mm;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on external storage. The names hold no spaces or colons, since ffmpeg's
 * filter strings carry these paths.
 */
public class FileUtils_mm {
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "Photo_Video_Maker");
    public static final File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");
    public static final File TEMP_DIRECTORY_AUDIO = new File(APP_DIRECTORY, ".temp_audio");
    public static final File TEMP_ONLINE_DIRECTORY = new File(APP_DIRECTORY, ".online_music");

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static void deleteTempDir() {
        File[] children = TEMP_DIRECTORY.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    public static void deleteThemeDir(String theme) {
        deleteFile(getImageDirectory(theme));
    }

    /**
     * The frames of one theme.
     */
    public static File getImageDirectory(String theme) {
        File dir = new File(TEMP_DIRECTORY, theme);
        dir.mkdirs();
        return dir;
    }

    /**
     * The frames of image i of a theme; the folder names sort in image order.
     */
    public static File getImageDirectory(String theme, int i) {
        File dir = new File(getImageDirectory(theme), String.format("%02d", i));
        dir.mkdirs();
        return dir;
    }
}

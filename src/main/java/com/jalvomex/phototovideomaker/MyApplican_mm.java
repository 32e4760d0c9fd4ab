/*
 * Shares the state of one video project app-wide through the instance that onCreate stores. Static
 * fields hold the output format sizes and stop flags. Instance fields hold the picked images, the
 * generated frame paths, the theme, the music, the seconds per image and the one progress
 * receiver. The static preference accessors work only after onCreate has set preferences.
 */
package com.jalvomex.phototovideomaker;

import android.app.Application;
import android.content.SharedPreferences;

import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.Model_mm.MusicData;
import com.jalvomex.phototovideomaker.Utill_mm.OnProgressReceiver;
import com.jalvomex.phototovideomaker.themes.THEMES;

import java.util.ArrayList;

/**
 * Holds the state of the video being made: the picked images, the generated frames, the theme,
 * the music and the seconds per image. The rate-us flags live in SharedPreferences.
 */
public class MyApplican_mm extends Application {
    private static final String PREFS = "phototovideomaker";
    /**
     * Null until the application's onCreate runs.
     */
    private static MyApplican_mm instance;
    /**
     * Set in onCreate; each static get/set of a flag reads or writes this store.
     */
    private static SharedPreferences preferences;

    public static boolean isBreak = false;
    /**
     * The theme adapter sets this before it stops ImageCreatorService.
     */
    public static boolean isBreak_servicess = false;
    public static String video_formate = "Square";
    public static int VIDEO_WIDTH = 720;
    public static int VIDEO_HEIGHT = 480;
    public static int square_V_width = 720;
    public static int square_V_height = 720;
    public static int portrait_V_width = 480;
    public static int portrait_V_height = 720;

    public ArrayList<String> videoImages = new ArrayList<>();
    /**
     * Defaults to the first theme constant. It is declared before currentTheme, so currentTheme's
     * initializer can read it.
     */
    public THEMES selectedTheme = THEMES.values()[0];
    public boolean isEditModeEnable = false;
    public boolean isFromSdCardAudio = false;
    public int min_pos = Integer.MAX_VALUE;
    /**
     * Final, and getSelectedImages returns this same list, so changes made by callers change the
     * selection itself.
     */
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    private MusicData musicData;
    /**
     * Seconds each image stays on screen; the default is 2.5.
     */
    private float second = 2.5f;
    private String currentTheme = selectedTheme.toString();
    private OnProgressReceiver onProgressReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public static MyApplican_mm getInstance() {
        return instance;
    }

    public static boolean getcheck() {
        return preferences.getBoolean("check", false);
    }

    public static void setcheck(boolean value) {
        // apply() writes to disk in the background, but getcheck sees the new value at once.
        preferences.edit().putBoolean("check", value).apply();
    }

    public static boolean getchecktwo() {
        return preferences.getBoolean("checktwo", false);
    }

    public static void setchecktwo(boolean value) {
        preferences.edit().putBoolean("checktwo", value).apply();
    }

    public static boolean getmadeonce() {
        return preferences.getBoolean("madeonce", false);
    }

    public static void setmadeonce(boolean value) {
        preferences.edit().putBoolean("madeonce", value).apply();
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(ImageData imageData) {
        selectedImages.add(imageData);
    }

    /**
     * Removes by position; an index outside the list throws IndexOutOfBoundsException.
     */
    public void removeSelectedImage(int position) {
        selectedImages.remove(position);
    }

    /**
     * Clears both the picked images and the generated frames.
     */
    public void clearAllSelection() {
        selectedImages.clear();
        videoImages.clear();
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(String currentTheme) {
        this.currentTheme = currentTheme;
    }

    /**
     * Starts a new list of frames for a new generation.
     */
    public void initArray() {
        // Replaces the list instead of clearing it, so any caller still holding the old list keeps
        // its contents.
        videoImages = new ArrayList<>();
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    /**
     * Only one receiver is held; a new one replaces the old, and null stops updates
     * (ProgressActivity does this).
     */
    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }
}

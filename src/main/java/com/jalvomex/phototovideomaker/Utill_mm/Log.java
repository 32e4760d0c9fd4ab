package com.jalvomex.phototovideomaker.Utill_mm;

/**
 * The app's log calls, handed on to android.util.Log.
 */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}

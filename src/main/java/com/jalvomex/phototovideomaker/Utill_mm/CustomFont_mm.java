/*
 * Loads the app's two typefaces from its assets on the first request and keeps them in static
 * fields, so later calls return the same Typeface object whichever Activity is passed.
 */
package com.jalvomex.phototovideomaker.Utill_mm;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * The app's two text faces, read from its assets once and then shared.
 */
public class CustomFont_mm {
    private static Typeface latoRegular;
    private static Typeface robotoRegular;

    public static Typeface getTypefaceLatoRegular(Activity activity) {
        // Only the first call reads the font file; later calls just return the cached face.
        if (latoRegular == null) {
            latoRegular = Typeface.createFromAsset(activity.getAssets(), "font/LATO-REGULAR_1.TTF");
        }
        return latoRegular;
    }

    public static Typeface getTypefaceRobotoRegular(Activity activity) {
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(activity.getAssets(), "font/ROBOTO-REGULAR.TTF");
        }
        return robotoRegular;
    }
}

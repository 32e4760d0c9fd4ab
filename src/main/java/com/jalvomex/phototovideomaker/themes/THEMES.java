package com.jalvomex.phototovideomaker.themes;

import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.mask_mm.FinalMaskBitmap_mm.EFFECT;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Video themes: a name, a thumbnail, a raw music track and the transitions used in turn. The
 * constant's name (toString) names the theme's frame folder, so it holds no spaces.
 */
public enum THEMES {
    Circle("Circle", R.drawable.theme_circle, R.raw.theme_circle,
            EFFECT.CIRCLE_IN, EFFECT.SQUARE_IN, EFFECT.CIRCLE_IN, EFFECT.TILES),
    Slide("Slide", R.drawable.theme_slide, R.raw.theme_slide,
            EFFECT.WIPE_LEFT, EFFECT.WIPE_DOWN, EFFECT.DIAGONAL),
    Mosaic("Mosaic", R.drawable.theme_mosaic, R.raw.theme_mosaic,
            EFFECT.TILES, EFFECT.DIAGONAL, EFFECT.SQUARE_IN);

    private final String name;
    private final int themeDrawable;
    private final int themeMusic;
    private final ArrayList<EFFECT> effects;

    THEMES(String name, int themeDrawable, int themeMusic, EFFECT... effects) {
        this.name = name;
        this.themeDrawable = themeDrawable;
        this.themeMusic = themeMusic;
        this.effects = new ArrayList<>(Arrays.asList(effects));
    }

    public String getName() {
        return name;
    }

    public int getThemeDrawable() {
        return themeDrawable;
    }

    public int getThemeMusic() {
        return themeMusic;
    }

    public ArrayList<EFFECT> getTheme() {
        return effects;
    }
}

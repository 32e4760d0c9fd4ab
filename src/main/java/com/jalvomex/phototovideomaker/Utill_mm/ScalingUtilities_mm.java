package com.jalvomex.phototovideomaker.Utill_mm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmap helpers for frame generation: load a picture, crop it to cover the video size, and put
 * the whole picture over that crop at the video size.
 */
public class ScalingUtilities_mm {
    /**
     * Longest side a picture is decoded at; larger ones are subsampled.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes the picture at path, or returns null when it cannot be read.
     */
    public static Bitmap checkBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A new width x height bitmap that the source covers wholly, centred, with the overflow cut
     * evenly from both sides.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float w = scale * source.getWidth();
        float h = scale * source.getHeight();
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + w, top + h),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * A new width x height bitmap: crop fills it as the background and the whole original is
     * fitted over it, centred, times scale, moved down by offset pixels.
     */
    public static Bitmap convertSameSize(Bitmap original, Bitmap crop, int width, int height, float scale, int offset) {
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (crop != null) {
            canvas.drawBitmap(crop, null, new RectF(0, 0, width, height), paint);
        }
        if (original != null) {
            float fit = Math.min((float) width / original.getWidth(), (float) height / original.getHeight()) * scale;
            float w = fit * original.getWidth();
            float h = fit * original.getHeight();
            float left = (width - w) / 2f;
            float top = (height - h) / 2f + offset;
            canvas.drawBitmap(original, null, new RectF(left, top, left + w, top + h), paint);
        }
        return dest;
    }
}

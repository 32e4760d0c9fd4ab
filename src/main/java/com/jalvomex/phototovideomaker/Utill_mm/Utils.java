package com.jalvomex.phototovideomaker.Utill_mm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvomex.phototovideomaker.Model_mm.Product;
import com.jalvomex.phototovideomaker.TextStrickers_mm.StickerData;
import com.jalvomex.phototovideomaker.music_mm.ApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * State shared between the screens.
 */
public class Utils {
    /** Set when a track was cut, so the editor plays it instead of the theme's track. */
    public static boolean music_flag = false;
    /** Set when the editor asked for new music, so the cut goes back to it. */
    public static boolean music_flag_preview = false;
    public static ArrayList<Product> mAllProduct = new ArrayList<>();
    public static ArrayList<Product> mProduct = new ArrayList<>();
    public static String mOnlineMusicUrl = ApiClient.BASE_URL + "music/";
    public static ArrayList<StickerData> clgstickerviewsList = new ArrayList<>();
    public static int selectedPos = -1;

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.jalvomex.phototovideomaker.music_mm;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the online music catalogue. BASE_URL is a setting: it defaults to the music
 * server stand-in on this machine, and a run or test may point it elsewhere (then also set
 * Utils.mOnlineMusicUrl to BASE_URL + "music/").
 */
public class ApiClient {
    public static String BASE_URL = "http://localhost:8090/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Rebuilt when BASE_URL has been changed since the last call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}

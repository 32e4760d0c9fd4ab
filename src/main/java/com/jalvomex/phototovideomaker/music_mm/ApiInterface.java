/*
 * Retrofit service whose getCategory POSTs to get_all_products.php under the base URL and parses a
 * GetOnlineMusicData.
 */
package com.jalvomex.phototovideomaker.music_mm;

import com.jalvomex.phototovideomaker.Model_mm.GetOnlineMusicData;

import retrofit2.Call;
import retrofit2.http.POST;

public interface ApiInterface {
    @POST("get_all_products.php")
    Call<GetOnlineMusicData> getCategory();
}

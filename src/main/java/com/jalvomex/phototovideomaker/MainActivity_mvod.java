/*
 * Entry screen: it starts the AdMob interstitial load when it is created, so Clickapp has an ad
 * ready when later screens ask for one, and it opens the gallery screen when the create button is
 * tapped.
 */
package com.jalvomex.phototovideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvomex.phototovideomaker.Activity_mm.GalleryActivity_mm;

public class MainActivity_mvod extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the interstitial that later screens show; the button opens the gallery.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actty_main_mvodk);
        // Each call replaces the static ad held by Clickapp, so recreating this screen starts a
        // fresh load.
        Clickapp.loadAdmobINter(this);
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity_mvod.this, GalleryActivity_mm.class));
            }
        });
    }
}

package com.jalvomex.phototovideomaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity_mvod extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only inflates the layout; no ads or prompts are set up here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actty_main_mvodk);
    }
}

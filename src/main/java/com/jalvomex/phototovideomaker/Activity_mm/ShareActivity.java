package com.jalvomex.phototovideomaker.Activity_mm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvomex.phototovideomaker.MainActivity_mvod;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.R;

import java.io.File;

/**
 * Plays the finished video ("filepath") and shares it. Reaching this screen means a video has been
 * made, which lets the rate-us prompt show later. "backpressed" false (just made) sends Back to the
 * start screen; true just closes this screen.
 */
public class ShareActivity extends AppCompatActivity {
    private String filepath;
    private boolean backpressed;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        MyApplican_mm.setmadeonce(true);
        filepath = getIntent().getStringExtra("filepath");
        backpressed = getIntent().getBooleanExtra("backpressed", false);

        ((TextView) findViewById(R.id.txt_path)).setText(filepath);
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(filepath);
        videoView.start();

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo();
            }
        });
    }

    private void shareVideo() {
        // A file:// Uri is handed to the receiving app; allow it past StrictMode's file-Uri check.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
        startActivity(Intent.createChooser(intent, "Share Video"));
    }

    @Override
    public void onBackPressed() {
        if (!backpressed) {
            Intent intent = new Intent(this, MainActivity_mvod.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}

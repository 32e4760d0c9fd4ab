/*
 * Shows the progress of a video's making from the saved overlay to the last ffmpeg pass. onCreate
 * saves the overlay, shows 0 %, registers itself as the application's progress receiver, and
 * starts polling ImageCreatorService.isImageComplete on the main thread. When that flag is set, it
 * unregisters itself, resets the views and starts CreateVideoService. From then on, only the
 * static view fields and closeActivity() link this screen to the service. The polling stops once
 * the service starts or when the activity is destroyed.
 */
package com.jalvomex.phototovideomaker.Activity_mm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;
import com.jalvomex.phototovideomaker.Utill_mm.OnProgressReceiver;
import com.jalvomex.phototovideomaker.service.CreateVideoService;
import com.jalvomex.phototovideomaker.service.ImageCreatorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Shows the progress of making the video. It saves the overlay PreviewActivity captured as
 * APP_DIRECTORY/bitmap_temp.png, shows the frame generation's progress while ImageCreatorService
 * works, and starts CreateVideoService once the frames are complete. CreateVideoService then
 * writes each ffmpeg pass's percent into the static views and calls closeActivity() at the end.
 */
public class ProgressActivity extends AppCompatActivity implements OnProgressReceiver {
    public static TextView tv_textprogresss;
    public static TextView iv_textprocess;
    public static WaveLoadingView mWaveLoadingView;
    /**
     * The live instance that closeActivity() finishes; it is cleared only by that same instance's
     * onDestroy.
     */
    private static ProgressActivity activity;
    private static final long CHECK_INTERVAL = 500;
    /**
     * Bound to the main looper, so each poll and every view change it causes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyApplican_mm application;

    /**
     * Re-posts itself every CHECK_INTERVAL ms until the flag is set, then stops re-posting.
     */
    private final Runnable waitForImages = new Runnable() {
        @Override
        public void run() {
            if (ImageCreatorService.isImageComplete) {
                startVideoService();
            } else {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        activity = this;
        application = MyApplican_mm.getInstance();
        tv_textprogresss = findViewById(R.id.tv_textprogresss);
        iv_textprocess = findViewById(R.id.iv_textprocess);
        mWaveLoadingView = findViewById(R.id.waveLoadingView);

        // The overlay must be saved before rendering starts.
        saveOverlay(PreviewActivity.final_last_bitmapoverlay);
        iv_textprocess.setText("Preparing Images");
        onImageProgressUpdate(0);
        application.setOnProgressReceiver(this);
        // The first check runs at once; if the frames are not ready, it schedules the next check
        // 500 ms later.
        waitForImages.run();
    }

    private void saveOverlay(Bitmap overlay) {
        File file = new File(FileUtils_mm.APP_DIRECTORY, "bitmap_temp.png");
        // The directory is created if it is missing; the result is ignored because the folder may
        // already exist.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 100.
            overlay.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            Log.e("ProgressActivity", "overlay not saved: " + e);
        }
    }

    private void startVideoService() {
        // Unregisters the receiver so late image-progress calls cannot overwrite the render
        // progress these views now show.
        application.setOnProgressReceiver(null);
        iv_textprocess.setText("Rendering Videos (1/2)");
        tv_textprogresss.setText("0 %");
        mWaveLoadingView.setProgressValue(0);
        startService(new Intent(this, CreateVideoService.class));
    }

    @Override
    public void onImageProgressUpdate(int progress) {
        tv_textprogresss.setText(progress + " %");
        mWaveLoadingView.setProgressValue(progress);
    }

    /**
     * Static so that CreateVideoService can end the screen without holding a reference to it; it
     * does nothing if no instance is alive.
     */
    public static void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending poll so that startVideoService cannot run after the activity is gone.
        handler.removeCallbacks(waitForImages);
        // Clears the reference only if it still points here, so an older instance destroyed late
        // does not clear a newer one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}

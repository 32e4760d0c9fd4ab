/*
 * Shows the images chosen on the previous screen in a three-column grid where the user can drag
 * them into a new order, then opens OnlineAudioActivity_mm. On creation it clears Glide's memory
 * cache and, on a separate thread, its disk cache, so the images are decoded again from their
 * files. RecyclerListAdapter holds the list taken from the application, and an ItemTouchHelper
 * built from SimpleItemTouchHelperCallback_mm handles the drag gestures. The OK button hides
 * itself and shows a progress bar when tapped; onResume shows the button again when the user comes
 * back.
 */
package com.jalvomex.phototovideomaker.Activity_mm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalvomex.phototovideomaker.Clickapp;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.CustomFont_mm;
import com.jalvomex.phototovideomaker.helperr_mm.OnStartDragListener;
import com.jalvomex.phototovideomaker.helperr_mm.RecyclerListAdapter;
import com.jalvomex.phototovideomaker.helperr_mm.SimpleItemTouchHelperCallback_mm;

import java.util.ArrayList;

public class ImageEditActivity extends AppCompatActivity implements OnStartDragListener {

    private ArrayList<ImageData> imageList = new ArrayList<>();
    private RecyclerListAdapter adapter;
    private ItemTouchHelper mItemTouchHelper;
    RecyclerView rvSelectedImages;
    CardView imgOk;
    MyApplican_mm application;
    ProgressBar ProgressBarsaveData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiy_image_edit);

        application = MyApplican_mm.getInstance();
        // Sets the application's isEditModeEnable flag on every creation of this screen.
        application.isEditModeEnable = true;
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide's disk cache clear blocks while it runs and may not be called on the main
                // thread, so it runs on a new thread.
                Glide.get(ImageEditActivity.this).clearDiskCache();
            }
        }).start();

        // Logs stack frames 2 to 4 of the current thread through Clickapp.printlog.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            Clickapp.printlog(">>>>>d.." + i + " : " + elements[i].toString());
        }

        ((ImageView) findViewById(R.id.ic_back)).setOnClickListener(new View.OnClickListener()
        {
        public void onClick(View view)
        {
        onBackPressed();
        }
        });

        TextView txt_hdr=(TextView)findViewById(R.id.txt_hdr);
                txt_hdr.setText("Swipe Images");
                txt_hdr.setTypeface(CustomFont_mm.getTypefaceLatoRegular(ImageEditActivity.this));

        TextView txt_next=(TextView)findViewById(R.id.txt_next);
        txt_next.setTypeface(CustomFont_mm.getTypefaceLatoRegular(ImageEditActivity.this));

        imgOk = (CardView) findViewById(R.id.imgOk);
        ProgressBarsaveData = (ProgressBar) findViewById(R.id.ProgressBarsaveData);
        // The button starts visible and the progress bar hidden; onResume restores the same state.
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
        imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button at once blocks a second tap while the next screen starts.
                imgOk.setVisibility(View.GONE);
                ProgressBarsaveData.setVisibility(View.VISIBLE);
                done();
            }
        });

        rvSelectedImages = (RecyclerView) findViewById(R.id.rvVideoAlbum);

        init();
        showBanner();
    }

        private void showBanner() {
            AdView adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        private void init() {
        // Three columns, scrolling vertically.
        rvSelectedImages.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        rvSelectedImages.setItemAnimator(new DefaultItemAnimator());
        // The grid shows the list taken from the application, filled by GalleryActivity_mm.
        imageList = application.getSelectedImages();
        adapter = new RecyclerListAdapter(ImageEditActivity.this, this,imageList);
        adapter.setHasStableIds(false);
        rvSelectedImages.setAdapter(adapter);

        // The callback works on the adapter, so drag moves are applied there.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback_mm(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rvSelectedImages);
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        try {
            mItemTouchHelper.startDrag(viewHolder);
            // After the drag starts, the adapter's current item list is read back into imageList.
            imageList=adapter.getItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the OK button again and hides the progress bar when the user returns from the next
        // screen.
        imgOk.setVisibility(View.VISIBLE);
        ProgressBarsaveData.setVisibility(View.GONE);
    }

    public void done() {
        loadPreview();
    }

    private void loadPreview() {
        // Clears the next screen's static finishFlag before that screen is started.
        OnlineAudioActivity_mm.finishFlag = false;
        Intent finalIntent = new Intent(ImageEditActivity.this, OnlineAudioActivity_mm.class);
        startActivity(finalIntent);
    }


    @Override
    public void onBackPressed() {
        ImageEditActivity.super.onBackPressed();
    }


}

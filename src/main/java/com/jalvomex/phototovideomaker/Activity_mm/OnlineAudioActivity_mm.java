/*
 * Lets the user pick a music track from three tabs: built-in music, the device's files and an
 * online catalogue. On creation a background task fetches the online catalogue with Retrofit and
 * fills the shared lists Utils.mAllProduct and Utils.mProduct. The fragments report a pick through
 * the three onclick callbacks, and each opens MusicActivity with the file path in the "mPath"
 * extra. An online pick is first downloaded into FileUtils_mm.TEMP_ONLINE_DIRECTORY unless a
 * non-empty copy is already there. The static finishFlag is checked in onResume and, when set,
 * closes this screen.
 */
package com.jalvomex.phototovideomaker.Activity_mm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.google.android.material.tabs.TabLayout;
import com.jalvomex.phototovideomaker.Clickapp;
import com.jalvomex.phototovideomaker.Default_mm.bizs.DLManager;
import com.jalvomex.phototovideomaker.Model_mm.GetOnlineMusicData;
import com.jalvomex.phototovideomaker.Model_mm.Product;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.CustomFont_mm;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.music_mm.ApiClient;
import com.jalvomex.phototovideomaker.music_mm.ApiInterface;
import com.jalvomex.phototovideomaker.music_mm.AudioSliceSeekBar2;
import com.jalvomex.phototovideomaker.music_mm.FragmentFileSelectAudio;
import com.jalvomex.phototovideomaker.music_mm.FragmentOnlineMusic;
import com.jalvomex.phototovideomaker.music_mm.FragmentSelectAudio;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for all three fragments. Each fragment is built with this activity
 * and reports a chosen track through its own callback interface.
 */
public class OnlineAudioActivity_mm extends AppCompatActivity implements FragmentSelectAudio.onClickAudio, FragmentOnlineMusic.onClickAudio3, FragmentFileSelectAudio.onClickAudio2 {

    /**
     * These fields are assigned when Pager is constructed and are then reachable from the
     * activity, for example by onBackPressed.
     */
    FragmentSelectAudio fragment_selectAudio;
    FragmentFileSelectAudio fragment_fileSelectAudio;
    FragmentOnlineMusic fragment_onlineMusic;

    /**
     * Static, so it is shared by every instance and keeps its value after this activity is
     * destroyed. onResume clears it and then finishes the screen.
     */
    public static boolean finishFlag = false;
    ProgressBar progress_bar1;
    AudioSliceSeekBar2 seekbar_music;
    CardView card_add_music;
    TabLayout tabs;
    ViewPager viewPager;
    TextView left_pointer_music, right_pointer_music;

    Context context;
    /**
     * A new manager is built for each download in DownloadUrlOnline. The field keeps the latest
     * one so the Cancel row can stop its request.
     */
    private DownloadManager downloadManager;
    private Dialog mDialog_download;
    /**
     * Id returned by downloadManager.add for the current request. The Cancel row passes it to
     * cancel().
     */
    private int fileDownloadingId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_online_audio);
        context = this;
        // Logs stack frames 2 to 4 of the current thread, which are the calls that led into
        // onCreate.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++) {
            Clickapp.printlog(">>>>>d.." + i + " : " + elements[i].toString());
        }

        Clickapp.displayFBINter(OnlineAudioActivity_mm.this, false);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView txt_hdr = findViewById(R.id.txt_hdr);
        txt_hdr.setText("Select Music");
        txt_hdr.setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));

        TextView txt_next = findViewById(R.id.txt_next);
        txt_next.setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));

        progress_bar1 = findViewById(R.id.progress_bar1);
        seekbar_music = findViewById(R.id.seekbar_music);
        card_add_music = findViewById(R.id.card_add_music);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        left_pointer_music = findViewById(R.id.left_pointer_music);
        right_pointer_music = findViewById(R.id.right_pointer_music);

        // The three tabs are added in the same order as the pager positions 0, 1 and 2 that
        // Pager.getItem maps to fragments.
        tabs.addTab(tabs.newTab().setText("Music"));
        tabs.addTab(tabs.newTab().setText("File Manager"));
        tabs.addTab(tabs.newTab().setText("Online Music"));

        // tabs.getTabCount() is 3 at this point, so the pager shows exactly three pages.
        Pager adapter = new Pager(getSupportFragmentManager(), tabs.getTabCount());
        viewPager.setAdapter(adapter);

        // Page swipes update the selected tab here, and the listener below does the reverse, so
        // the tab strip and the pager stay in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This must run after the tabs are added, because it styles the tab views that exist at
        // that moment.
        setTabFont();

        // onPreExecute runs on the UI thread and shows the "Loading..." dialog before the
        // catalogue request is made.
        new GetAllData(this).execute();

    }

    /**
     * The three fragments are built once in the constructor, and getItem always returns the same
     * instances. This lets the activity call into them directly, for example
     * fragment_fileSelectAudio on back; after the screen is recreated, the fragment the pager
     * restored takes that place.
     */
    public class Pager extends FragmentStatePagerAdapter {

        /**
         * Equals the number of tabs passed in. getCount returns it.
         */
        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);

            fragment_selectAudio = new FragmentSelectAudio(OnlineAudioActivity_mm.this);
            fragment_fileSelectAudio = new FragmentFileSelectAudio(OnlineAudioActivity_mm.this);
            fragment_onlineMusic = new FragmentOnlineMusic(OnlineAudioActivity_mm.this);
            this.tabCount = tabCount;
        }


        @Override
        public Fragment getItem(int position) {
            // Runs on every page lookup and hides the progress bar whenever the pager asks for a
            // fragment.
            progress_bar1.setVisibility(View.GONE);
            switch (position) {
                case 0:

                    return fragment_selectAudio;
                case 1:

                    return fragment_fileSelectAudio;

                case 2:
                    return fragment_onlineMusic;
            }
            // Only reached for a position above 2, which getCount does not expose while tabCount
            // is 3.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Only position 1 is refreshed here. The other two fields keep the instances built in
            // the constructor.
            if (position == 1) {
                fragment_fileSelectAudio = (FragmentFileSelectAudio) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        public void Pager() {
        }
    }


    private void setTabFont() {
        // Child 0 of the TabLayout is the strip that holds one view per tab. Each tab view's
        // TextView children get the Lato font.
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(this.getAssets(), "font/LATO-REGULAR_1.TTF"));
                }
            }
        }
    }

    private ProgressDialog pDialog;
    /**
     * Target file of the most recent online pick. onclick3 sets it again on each call.
     */
    private File PathFile;

    @Override
    public void onclick2(String str, int pos) {
        Intent i = new Intent(OnlineAudioActivity_mm.this, MusicActivity.class);
        i.putExtra("mPath", str);
        startActivity(i);
    }

    @Override
    public void onclick(String str, int pos) {
        Intent i = new Intent(OnlineAudioActivity_mm.this, MusicActivity.class);
        i.putExtra("mPath", str);
        startActivity(i);
    }

    /**
     * An online track is cached in TEMP_ONLINE_DIRECTORY under fileName. A non-empty file with that
     * name is opened directly without downloading again.
     */
    @Override
    public void onclick3(String str, int pos, String fileName) {

        // The directory must exist before createNewFile below. Otherwise that call throws
        // IOException, which is caught, and no download starts.
        if (!FileUtils_mm.TEMP_ONLINE_DIRECTORY.exists()) {
            FileUtils_mm.TEMP_ONLINE_DIRECTORY.mkdirs();
        }

        Log.e("jk", "onclick3(str): " + str);
        PathFile = new File(FileUtils_mm.TEMP_ONLINE_DIRECTORY, fileName);
        Log.e("jk", "path: " + PathFile.getAbsolutePath());

        // Example: a file of 0 bytes left by an earlier attempt fails the length check, so it is
        // downloaded again.
        if (PathFile.exists() && PathFile.length() > 0) {
            Log.e("jk", "~path exists~");
            Intent i = new Intent(OnlineAudioActivity_mm.this, MusicActivity.class);
            i.putExtra("mPath", PathFile.getAbsolutePath());
            startActivity(i);
        } else {
            Log.e("jk", "~Downloading~");
            try {
                // The empty target file is created before the download starts. Cancel deletes it,
                // and a file left empty by a failed or interrupted download is downloaded again.
                PathFile.createNewFile();
                DownloadUrlOnline(str, PathFile.getAbsolutePath(), fileName, pos);
            } catch (IOException e) {
                // A failure to create the target file is only logged. No dialog opens and no
                // download is queued.
                e.printStackTrace();
            }

        }

    }

    private void DownloadUrlOnline(String str, final String mPath, final String fileName, final int mPos) {

        // Uses an OkHttp-backed downloader with a pool of three threads. Only one request is added
        // per manager here.
        downloadManager = new DownloadManager.Builder()
                .context(OnlineAudioActivity_mm.this)
                .downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()))
                .threadPoolSize(3)
                .build();

        mDialog_download = new Dialog(OnlineAudioActivity_mm.this, R.style.CustomeDialogTheme);
        mDialog_download.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog_download.setContentView(R.layout.dial_download);
        // The dialog cannot be dismissed by back or by an outside touch. Only the Cancel row,
        // onSuccess or onFailure closes it.
        mDialog_download.setCancelable(false);

        TextView tvDialogHeading = mDialog_download.findViewById(R.id.tvDialogHeading);
        tvDialogHeading.setTypeface(CustomFont_mm.getTypefaceRobotoRegular(this));

        TextView tvCancel = mDialog_download.findViewById(R.id.tvCancel);
        tvCancel.setTypeface(CustomFont_mm.getTypefaceRobotoRegular(this));

        TextView tvDialogText = mDialog_download.findViewById(R.id.tvDialogText);
        tvDialogText.setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        tvDialogText.setText("Please Wait");

        LinearLayout tvDialogCancel = mDialog_download.findViewById(R.id.tvDialogCancel);
        tvDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The partly written or empty file is deleted before the request is cancelled,
                    // so a later pick of the same track finds no file and downloads again.
                    File myFile = new File(mPath);
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                    if (downloadManager != null) {
                        downloadManager.cancel(fileDownloadingId);
                    }
                    if (mDialog_download != null && mDialog_download.isShowing()) {
                        mDialog_download.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hands the same URL to DLManager, with null as its second argument, before the dialog is
        // shown.
        DLManager.getInstance(OnlineAudioActivity_mm.this).dlStart(str, null);
        mDialog_download.show();

        DownloadRequest.Builder downloadBuilder;
        // A failed request is retried up to 5 times, 2 seconds apart. Progress is reported every
        // second, but onProgress only calls the superclass.
        downloadBuilder = new DownloadRequest.Builder()
                .url(str)
                .retryTime(5)
                .retryInterval(2, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS)
                .priority(Priority.HIGH)
                .allowedNetworkTypes(1);
        // The returned id is stored before any callback can need it, so Cancel can target this
        // request.
        fileDownloadingId = downloadManager.add(downloadBuilder
                .destinationFilePath(mPath)
                .downloadCallback(new DownloadCallback() {

                    @Override
                    public void onStart(int downloadId, long totalBytes) {
                        super.onStart(downloadId, totalBytes);
                        Log.e("jk", "===onStart===");
                    }

                    @Override
                    public void onRetry(int downloadId) {
                        super.onRetry(downloadId);
                        Log.e("jk", "===onRetry===");

                    }

                    @Override
                    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                        super.onProgress(downloadId, bytesWritten, totalBytes);
                    }

                    @Override
                    public void onSuccess(int downloadId, String filePath) {
                        super.onSuccess(downloadId, filePath);
                        Log.e("jk", "===onSuccess===" + filePath);

                        // The dialog is closed first so it does not stay over MusicActivity when
                        // that screen opens.
                        if (mDialog_download != null && mDialog_download.isShowing()) {
                            mDialog_download.cancel();
                        }

                        try {
                            Toast.makeText(context, "Download Successfully", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(OnlineAudioActivity_mm.this, MusicActivity.class);
                            i.putExtra("mPath", filePath);
                            startActivity(i);
                            // Refreshes the tapped row at mPos in the online list. Any exception
                            // from the toast, the activity start or this adapter call is caught
                            // and logged, so it is not thrown out of the callback.
                            FragmentOnlineMusic.mMusicAdapter.notifyItemChanged(mPos);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int downloadId, int statusCode, String errMsg) {
                        super.onFailure(downloadId, statusCode, errMsg);
                        Log.e("jk", "===onFailure===");
                        if (mDialog_download != null && mDialog_download.isShowing()) {
                            mDialog_download.cancel();
                        }
                        // Only the dialog and a toast are handled here. The empty target file
                        // stays, and the existence and length check in onclick3 sends the next tap
                        // back to downloading.
                        Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();

                    }

                })
                .build());
    }

    @Override
    public void onBackPressed() {

        // On the file-manager tab, back is passed to that fragment and the activity is not closed
        // from here.
        if (viewPager.getCurrentItem() == 1) {

            if (fragment_fileSelectAudio != null) {
                fragment_fileSelectAudio.handleBackPressed();
            }

        } else {
            // The preview flag is cleared on a normal back press. When finishFlag is set, it is
            // left for onResume to clear.
            if (!finishFlag) {
                Utils.music_flag_preview = false;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // finishFlag is reset before finish() so the next instance of this screen does not close
        // at once.
        if (finishFlag) {
            finishFlag = false;
            Utils.music_flag_preview = false;
            finish();
        }
        // super.onResume() still runs after finish(), because Android requires it to be called
        // from every onResume.
        super.onResume();
    }

    private class GetAllData extends AsyncTask<Void, Void, Void> {

        /**
         * This dialog belongs to the task and is separate from the activity's own pDialog field.
         */
        private ProgressDialog pDialog;
        private final Context mCtx;

        GetAllData(Context ctx) {
            this.mCtx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mCtx);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // enqueue below returns as soon as the request is queued. doInBackground then returns,
            // and the lists are filled later in onResponse.
            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            Call<GetOnlineMusicData> call = api.getCategory();

            call.enqueue(new Callback<GetOnlineMusicData>() {
                @Override
                public void onResponse(Call<GetOnlineMusicData> call, Response<GetOnlineMusicData> response) {
                    // An error status comes with no body; the lists then keep what they held, as
                    // on failure.
                    if (response.body() == null) {
                        return;
                    }
                    Log.e("jk", "onResponse: " + response.body().getProducts().size());
                    // mAllProduct is cleared and then filled with a new Product for each entry.
                    // Each copy carries the category, mp3 file, pid and uid of the server entry.
                    Utils.mAllProduct.clear();
                    for (int i = 0; i < response.body().getProducts().size(); i++) {
                        Product mainproduct = new Product();
                        mainproduct.setCategory(response.body().getProducts().get(i).getCategory());
                        mainproduct.setMp3file(response.body().getProducts().get(i).getMp3file());
                        mainproduct.setPid(response.body().getProducts().get(i).getPid());
                        mainproduct.setUid(response.body().getProducts().get(i).getUid());
                        Utils.mAllProduct.add(mainproduct);
                    }
                    Log.e("jk", "onResponse: " + Utils.mAllProduct.size());

                    if (Utils.mAllProduct != null) {
                        // mProduct is rebuilt to hold only entries whose uid parses to 1. Example:
                        // uids "1", "2" and "1" give 3 items in mAllProduct and 2 in mProduct.
                        Utils.mProduct.clear();
                        for (int j = 0; j < Utils.mAllProduct.size(); j++) {

                            // getUid() is a string here. A value that is not a decimal integer
                            // makes parseInt throw NumberFormatException.
                            int uid = Integer.parseInt(Utils.mAllProduct.get(j).getUid());
                            Log.e("jk", "mUid: " + uid);

                            if (uid == 1) {
                                Product mainproduct = new Product();
                                mainproduct.setCategory(Utils.mAllProduct.get(j).getCategory());
                                mainproduct.setMp3file(Utils.mAllProduct.get(j).getMp3file());
                                mainproduct.setPid(Utils.mAllProduct.get(j).getPid());
                                mainproduct.setUid(Utils.mAllProduct.get(j).getUid());
                                Utils.mProduct.add(mainproduct);
                            }
                        }
                    }
                    Log.e("jk", "allSize: " + Utils.mProduct.size());
                }

                @Override
                public void onFailure(Call<GetOnlineMusicData> call, Throwable t) {
                    // On a network or parsing failure only the message is logged, and both lists
                    // keep their previous contents.
                    Log.e("jk", "onFailure: " + t.getMessage());
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the loading dialog once doInBackground returns, which is when the request
            // has been queued.
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }
}

/*
 * Shows a row of sixteen category tabs and a list of songs taken from the shared lists in Utils.
 * Tapping a tab stores its number in click_cat and recolors the labels so only that tab stays
 * highlighted. It then rebuilds Utils.mProduct in place from the Products in Utils.mAllProduct
 * whose uid parses to that number. The list is not redrawn at once: a three-second CountDownTimer
 * built in setfirstColor dismisses the loading dialog when it finishes, then binds a new
 * MusicAdapter_mm over Utils.mProduct or shows the no-data view when the list is empty.
 * onCreateView must run before any click or onDestroyView, since both use the timer and dialog it
 * creates.
 */
package com.jalvomex.phototovideomaker.music_mm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.Adapter_mm.MusicAdapter_mm;
import com.jalvomex.phototovideomaker.Model_mm.Product;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.CustomFont_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;

public class FragmentOnlineMusic extends Fragment implements View.OnClickListener {
    /**
     * Tab containers and their labels, one pair per category, declared in the same order as the
     * category numbers 1 to 16 that onClick assigns, from birthday through kannada.
     */
    private LinearLayout ll_birthday, ll_love, ll_romantic, ll_friendship, ll_sad, ll_feeling, ll_english, ll_gujarati, ll_hindi, ll_haryanvi, ll_odia, ll_punjabi, ll_rajasthani, ll_tamil, ll_telugu, ll_kannada;
    private TextView txt_birthday, txt_love, txt_romantic, txt_friendship, txt_sad, txt_feeling, txt_english, txt_gujarati, txt_hindi, txt_haryanvi, txt_odia, txt_punjabi, txt_rajasthani, txt_tamil, txt_telugu, txt_kannada;

    private RecyclerView music_rec_view;

    /**
     * Number of the selected category, 1 to 16, compared with each product's parsed uid in
     * getSingalData; it starts at 1, the birthday tab.
     */
    private int click_cat = 1;
    /**
     * The host activity, set in onCreateView and cast to Activity for each typeface lookup.
     */
    Context mContext;
    /**
     * Static, so the last adapter built here can still be reached from outside this fragment
     * instance, until its view is destroyed.
     */
    public static MusicAdapter_mm mMusicAdapter;
    /**
     * Built once per view in setfirstColor and restarted on each tab click; only its onFinish does
     * any work.
     */
    private CountDownTimer cTimer;
    /**
     * Not cancelable by the user, so it stays up until the timer finishes or the view is
     * destroyed.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Container shown in place of the list whenever Utils.mProduct is empty.
     */
    private LinearLayout tv_no_data;

    public interface onClickAudio3 {
        void onclick3(String filepath, int position, String name);
    }

    /**
     * Static, so every instance shares one callback; each use of the one-argument constructor
     * replaces it, and the no-argument constructor leaves the current value in place.
     */
    public static onClickAudio3 mOnClickAudio3;

    public FragmentOnlineMusic() {
    }

    public FragmentOnlineMusic(onClickAudio3 mOnClickAudio3) {
        FragmentOnlineMusic.mOnClickAudio3 = mOnClickAudio3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_music, container, false);
        mContext = getActivity();

        // Built from the activity and reused for every tab click while this view exists.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        // The same no-data container is shown or hidden both by setfirstColor and by the timer's
        // onFinish.
        tv_no_data = (LinearLayout) view.findViewById(R.id.tv_no_data);

        txt_birthday = (TextView) view.findViewById(R.id.txt_birthday);
        // Each label gets the Lato regular typeface and each container sends its clicks to
        // onClick; the same pair of steps repeats below for all sixteen tabs.
        txt_birthday.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_birthday = (LinearLayout) view.findViewById(R.id.ll_birthday);
        ll_birthday.setOnClickListener(FragmentOnlineMusic.this);

        txt_love = (TextView) view.findViewById(R.id.txt_love);
        txt_love.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_love = (LinearLayout) view.findViewById(R.id.ll_love);
        ll_love.setOnClickListener(FragmentOnlineMusic.this);

        txt_romantic = (TextView) view.findViewById(R.id.txt_romantic);
        txt_romantic.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_romantic = (LinearLayout) view.findViewById(R.id.ll_romantic);
        ll_romantic.setOnClickListener(FragmentOnlineMusic.this);

        txt_friendship = (TextView) view.findViewById(R.id.txt_friendship);
        txt_friendship.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_friendship = (LinearLayout) view.findViewById(R.id.ll_friendship);
        ll_friendship.setOnClickListener(FragmentOnlineMusic.this);

        txt_sad = (TextView) view.findViewById(R.id.txt_sad);
        txt_sad.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_sad = (LinearLayout) view.findViewById(R.id.ll_sad);
        ll_sad.setOnClickListener(FragmentOnlineMusic.this);

        txt_feeling = (TextView) view.findViewById(R.id.txt_feeling);
        txt_feeling.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_feeling = (LinearLayout) view.findViewById(R.id.ll_feeling);
        ll_feeling.setOnClickListener(FragmentOnlineMusic.this);

        txt_english = (TextView) view.findViewById(R.id.txt_english);
        txt_english.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_english = (LinearLayout) view.findViewById(R.id.ll_english);
        ll_english.setOnClickListener(FragmentOnlineMusic.this);

        txt_gujarati = (TextView) view.findViewById(R.id.txt_gujarati);
        txt_gujarati.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_gujarati = (LinearLayout) view.findViewById(R.id.ll_gujarati);
        ll_gujarati.setOnClickListener(FragmentOnlineMusic.this);

        txt_hindi = (TextView) view.findViewById(R.id.txt_hindi);
        txt_hindi.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_hindi = (LinearLayout) view.findViewById(R.id.ll_hindi);
        ll_hindi.setOnClickListener(FragmentOnlineMusic.this);

        txt_haryanvi = (TextView) view.findViewById(R.id.txt_haryanvi);
        txt_haryanvi.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_haryanvi = (LinearLayout) view.findViewById(R.id.ll_haryanvi);
        ll_haryanvi.setOnClickListener(FragmentOnlineMusic.this);

        txt_odia = (TextView) view.findViewById(R.id.txt_odia);
        txt_odia.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_odia = (LinearLayout) view.findViewById(R.id.ll_odia);
        ll_odia.setOnClickListener(FragmentOnlineMusic.this);

        txt_punjabi = (TextView) view.findViewById(R.id.txt_punjabi);
        txt_punjabi.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_punjabi = (LinearLayout) view.findViewById(R.id.ll_punjabi);
        ll_punjabi.setOnClickListener(FragmentOnlineMusic.this);

        txt_rajasthani = (TextView) view.findViewById(R.id.txt_rajasthani);
        txt_rajasthani.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_rajasthani = (LinearLayout) view.findViewById(R.id.ll_rajasthani);
        ll_rajasthani.setOnClickListener(FragmentOnlineMusic.this);

        txt_tamil = (TextView) view.findViewById(R.id.txt_tamil);
        txt_tamil.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_tamil = (LinearLayout) view.findViewById(R.id.ll_tamil);
        ll_tamil.setOnClickListener(FragmentOnlineMusic.this);

        txt_telugu = (TextView) view.findViewById(R.id.txt_telugu);
        txt_telugu.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_telugu = (LinearLayout) view.findViewById(R.id.ll_telugu);
        ll_telugu.setOnClickListener(FragmentOnlineMusic.this);

        txt_kannada = (TextView) view.findViewById(R.id.txt_kannada);
        txt_kannada.setTypeface(CustomFont_mm.getTypefaceLatoRegular((Activity) mContext));
        ll_kannada = (LinearLayout) view.findViewById(R.id.ll_kannada);
        ll_kannada.setOnClickListener(FragmentOnlineMusic.this);

        music_rec_view = (RecyclerView) view.findViewById(R.id.music_rec_view);
        music_rec_view.setLayoutManager(new LinearLayoutManager(mContext));

        // Runs last because it recolors every label found above and builds the timer that onClick
        // and onDestroyView rely on.
        setfirstColor();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views the timer fills are gone, so a pending refresh stops here with its dialog.
        cTimer.cancel();
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mMusicAdapter = null;
    }

    /**
     * Puts the screen in its first state: birthday highlighted, click_cat at 1, the timer built,
     * and whatever Utils.mProduct already holds shown right away.
     */
    private void setfirstColor() {
        setcolor();
        click_cat = 1;
        txt_birthday.setTextColor(getResources().getColor(R.color.selected_text_color));
        // 3000 ms in total with 1000 ms ticks; onTick is empty, so the only effect is onFinish,
        // three seconds after the latest start. The timer posts to the thread that builds it here,
        // so onFinish runs on the same thread as the click handling.
        cTimer = new CountDownTimer(3000, 1000) {
            public void onFinish() {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                try {
                    Log.e("jk", "mProduct: " + Utils.mProduct.size());

                    // An empty list shows the no-data view. The adapter set earlier, if any, is
                    // removed, as the list it showed has been cleared.
                    if (Utils.mProduct.size() > 0) {
                        tv_no_data.setVisibility(View.GONE);
                        // A new adapter on every finish, always over the same list object,
                        // Utils.mProduct.
                        mMusicAdapter = new MusicAdapter_mm(getContext(), Utils.mProduct);
                        music_rec_view.setAdapter(mMusicAdapter);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        music_rec_view.setAdapter(null);
                    }
                } catch (Exception e) {
                    // Any exception while drawing is printed, and the list and no-data view stay
                    // as they were.
                    e.printStackTrace();
                }
            }

            public void onTick(long millisUntilFinished) {

            }
        };

        // The list is shown as it stands, without filtering by click_cat, so the first screen
        // isn't narrowed to category 1. The view is new here, so the empty case has no earlier
        // adapter to remove.
        try {
            Log.e("jk", "mProduct: " + Utils.mProduct.size());

            if (Utils.mProduct.size() > 0) {
                tv_no_data.setVisibility(View.GONE);
                mMusicAdapter = new MusicAdapter_mm(getContext(), Utils.mProduct);
                music_rec_view.setAdapter(mMusicAdapter);
            } else {
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every label to black; each caller then colors its one chosen label, so only one tab is
     * highlighted at a time.
     */
    private void setcolor() {
        txt_birthday.setTextColor(getResources().getColor(R.color.black));
        txt_love.setTextColor(getResources().getColor(R.color.black));
        txt_romantic.setTextColor(getResources().getColor(R.color.black));
        txt_friendship.setTextColor(getResources().getColor(R.color.black));
        txt_sad.setTextColor(getResources().getColor(R.color.black));
        txt_feeling.setTextColor(getResources().getColor(R.color.black));
        txt_english.setTextColor(getResources().getColor(R.color.black));
        txt_gujarati.setTextColor(getResources().getColor(R.color.black));
        txt_hindi.setTextColor(getResources().getColor(R.color.black));
        txt_haryanvi.setTextColor(getResources().getColor(R.color.black));
        txt_odia.setTextColor(getResources().getColor(R.color.black));
        txt_punjabi.setTextColor(getResources().getColor(R.color.black));
        txt_rajasthani.setTextColor(getResources().getColor(R.color.black));
        txt_tamil.setTextColor(getResources().getColor(R.color.black));
        txt_telugu.setTextColor(getResources().getColor(R.color.black));
        txt_kannada.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Every case runs the same steps in the same order and differs only in the number and the
     * label: set click_cat, reset colors, highlight, start the timer, refill Utils.mProduct. For
     * example, tapping Hindi sets click_cat to 9, so only products whose uid parses to 9 are kept.
     * The filter runs synchronously, so the timer's onFinish cannot run until it is done.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_birthday:
                click_cat = 1;
                setcolor();
                txt_birthday.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_love:
                click_cat = 2;
                setcolor();
                txt_love.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_romantic:
                click_cat = 3;
                setcolor();
                txt_romantic.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_friendship:
                click_cat = 4;
                setcolor();
                txt_friendship.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_sad:
                click_cat = 5;
                setcolor();
                txt_sad.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_feeling:
                click_cat = 6;
                setcolor();
                txt_feeling.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_english:
                click_cat = 7;
                setcolor();
                txt_english.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_gujarati:
                click_cat = 8;
                setcolor();
                txt_gujarati.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_hindi:
                click_cat = 9;
                setcolor();
                txt_hindi.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_haryanvi:
                click_cat = 10;
                setcolor();
                txt_haryanvi.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_odia:
                click_cat = 11;
                setcolor();
                txt_odia.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_punjabi:
                click_cat = 12;
                setcolor();
                txt_punjabi.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_rajasthani:
                click_cat = 13;
                setcolor();
                txt_rajasthani.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_tamil:
                click_cat = 14;
                setcolor();
                txt_tamil.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_telugu:
                click_cat = 15;
                setcolor();
                txt_telugu.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            case R.id.ll_kannada:
                click_cat = 16;
                setcolor();
                txt_kannada.setTextColor(getResources().getColor(R.color.selected_text_color));
                cTimer.start();
                Log.e("jk", "click_cat:" + click_cat);
                getSingalData();
                break;
            // Clicks from any other view change nothing.
            default:
                break;
        }

    }

    /**
     * Rebuilds Utils.mProduct for click_cat. When Utils.mAllProduct is null, nothing here runs:
     * mProduct keeps its old contents and no dialog appears, but the timer started by onClick
     * still fires and redisplays those old contents.
     */
    private void getSingalData() {
        if (Utils.mAllProduct != null) {
            // Cleared in place rather than replaced, so the list object already handed to
            // MusicAdapter_mm stays the same object.
            Utils.mProduct.clear();
            // Shown before the loop and left up until the timer's onFinish or onDestroyView
            // dismisses it.
            mProgressDialog.show();
            // onClick has already started the timer; starting it again sets its finish to three
            // seconds from this call.
            cTimer.start();

            Log.e("jk", "mAllProduct: " + Utils.mAllProduct.size());

            // Walks mAllProduct in order, so mProduct keeps the same relative order of songs.
            for (int i = 0; i < Utils.mAllProduct.size(); i++) {

                // uid must be a decimal integer string: "7" and "07" both give 7 and match the
                // English tab, while a non-numeric uid throws NumberFormatException, which nothing
                // in this method catches.
                int uid = Integer.parseInt(Utils.mAllProduct.get(i).getUid());
                Log.e("jk", "mUid: " + uid);

                if (uid == click_cat) {
                    // A fresh Product with only category, mp3file, pid and uid copied over, so the
                    // source objects in mAllProduct are never placed in mProduct and no other
                    // field of theirs is carried over.
                    Product product = new Product();
                    product.setCategory(Utils.mAllProduct.get(i).getCategory());
                    product.setMp3file(Utils.mAllProduct.get(i).getMp3file());
                    product.setPid(Utils.mAllProduct.get(i).getPid());
                    product.setUid(Utils.mAllProduct.get(i).getUid());
                    Utils.mProduct.add(product);
                }

                Log.e("jk", "mProduct.size: " + Utils.mProduct.size());
            }
        }
    }
}

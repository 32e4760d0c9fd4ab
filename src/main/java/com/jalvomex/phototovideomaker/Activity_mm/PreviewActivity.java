/*
 * Drives a video editor's preview screen: ImageCreatorService renders the frames for the chosen
 * images into application.videoImages, and this activity plays them back on ivPreview while the
 * theme or picked music plays in sync. LockRunnable ticks on the main-thread handler and calls
 * displayImage, which shows the next ready frame and advances the seek bar and time labels. Tool
 * panels change the frame overlay, the format, the per-image duration, the theme and the music,
 * and add text or sticker views to llContainer. Format and duration changes call
 * new_theme_formate, which stops the service and, through reset, starts it again to regenerate
 * every frame. Next flattens the overlay layer into a static bitmap for ProgressActivity.
 */
package com.jalvomex.phototovideomaker.Activity_mm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jalvomex.phototovideomaker.Adapter_mm.FrameAdapter_mm;
import com.jalvomex.phototovideomaker.Adapter_mm.MovieThemeAdapter_mm;
import com.jalvomex.phototovideomaker.Adapter_mm.StickerAdapter_mm;
import com.jalvomex.phototovideomaker.Clickapp;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.Model_mm.MusicData;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.MainActivity_mvod;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.TextStrickers_mm.ClgSingleFingerView;
import com.jalvomex.phototovideomaker.TextStrickers_mm.ClgTagView;
import com.jalvomex.phototovideomaker.TextStrickers_mm.StickerData;
import com.jalvomex.phototovideomaker.Utill_mm.CustomFont_mm;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Log;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.mask_mm.FinalMaskBitmap_mm;
import com.jalvomex.phototovideomaker.service.ImageCreatorService;
import com.jalvomex.phototovideomaker.text_mm.BgColorAdapter;
import com.jalvomex.phototovideomaker.text_mm.ColorAdapter;
import com.jalvomex.phototovideomaker.text_mm.FontAdapter;
import com.jalvomex.phototovideomaker.themes.THEMES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends AppCompatActivity implements OnClickListener,
        SeekBar.OnSeekBarChangeListener, FrameAdapter_mm.FrameCallback {
    /**
     * Static so other screens can reach the loader overlay; it covers the preview until
     * displayImage finds a generated frame to show.
     */
    public static View flLoader;
    /**
     * Set by loadProgress to the flattened overlay, which holds the frame and the stickers, at the
     * chosen format's size. It is read after this activity finishes.
     */
    public static Bitmap final_last_bitmapoverlay;
    /**
     * Per-image duration choices in seconds, one per DurationAdapter row; each has a matching
     * frame-count branch in the row's click handler.
     */
    Float[] duration = {1f, 1.5f, 2f, 2.5f, 3f, 4f};
    FrameLayout llContainer;
    MyApplican_mm application;
    ImageView ivPreview, mIvFrame;
    ImageView ibAddText, ibAddDuration, ibAddStrickers;
    View ivPlayPause;
    RecyclerView recyclerFrameEffect;
    ArrayList<ImageData> arrayList;
    SeekBar seekBar;
    TextView tvTime, tvEndTime;
    LinearLayout llEdit, ll_edit_view;
    RecyclerView rvDuration, rvThemes;
    RequestManager glide;
    LayoutInflater inflater;
    ClgSingleFingerView sfv, sfv2;
    MovieThemeAdapter_mm themeAdapter;
    LinearLayout ll_styletheme_layout, ll_ibAddMusic_click, ll_frame_layout,
            ll_ivFramerecycle_click, ll_ivStyle_theme_click, ll_ibAddStrickers, ll_ivFormate_click;
    RelativeLayout ll_formate_bottom, ll_bitmapSF;
    private LinearLayout ll_landscape, ll_sqaure;
    ImageView defalt_landscape, defalt_portrait, defalt_sqaure;
    /**
     * Filled by loadFilterColors from resource arrays each time the text dialog opens; the grid
     * click handlers index into them by position.
     */
    public static int[] fontColorArray;
    public static int[] fontBgColorArray;
    public String[] listfont;
    ImageView ivFramerecycle, ivStyle_theme, ivFormate, ibAddMusic, iv_gifff;
    MediaPlayer mPlayer;
    /**
     * Last opacity picked on the text dialog's seek bar, from 0 to 255; 255 means fully opaque.
     */
    public int alpha_bg = 255;
    CardView iv_next_done;
    private StickerAdapter_mm stickerAdapter;
    private Dialog sticker_dialog;
    RecyclerView rvselect;
    /**
     * Toggles the text shadow: true means edText currently has a shadow layer.
     */
    private boolean flagTempShadow;
    private LinearLayout ll_portrait;
    private LinearLayout rlText;
    private EditText edText;
    private ImageView ic_back;
    private ImageView icShadow, iv_opacity, iv_bg, iv_color, iv_font;
    private GridView gridFont, gridTextColor, gridTextBg;
    private SeekBar seekBarOpacity;
    private LinearLayout llFonts, llTextColor, llTextBg, llTextOpacity;
    private Dialog txt_dialog;
    private String[] listItem;
    private Bitmap bmap_text_new;
    /**
     * Measured size of the preview image, set once by the pre-draw listener in bindView.
     */
    int widthVideo, heightVideo;
    private LinearLayout ll_screenshort;

    /**
     * Order matters: bindView must find the views before init, because init sets up the seek bar
     * and labels and may start playback through setTheme, which animates ivPlayPause and shows
     * llEdit. The frame list is cleared and the service started first, so the preview only shows
     * frames from this run.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiy_preview);
        application = MyApplican_mm.getInstance();
        application.videoImages.clear();
        MyApplican_mm.isBreak = false;
        MyApplican_mm.video_formate = "Square";

        // Logs the stack frames at indices 2 to 4 of the current thread through Clickapp.printlog.
        StackTraceElement[] d = Thread.currentThread().getStackTrace();
        for (int i = 2; i < 5; i++)
            Clickapp.printlog(">>>>>d.." + i + " : " + d[i].toString());

        // Starts frame generation for the current theme. displayImage then polls
        // application.videoImages as the service fills it.
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", application.getCurrentTheme());
        startService(intent);

        bindView();
        init();
        addListener();

        bindToolButtons();
        iv_next_done = findViewById(R.id.iv_next_done);
        ProgressBarsaveData1 = findViewById(R.id.ProgressBarsaveData1);

        iv_next_done.setVisibility(View.VISIBLE);
        ProgressBarsaveData1.setVisibility(View.GONE);
        // The button is swapped for a spinner after it starts the move to ProgressActivity;
        // onResume swaps them back.
        iv_next_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_next_screen_move();
                iv_next_done.setVisibility(View.GONE);
                ProgressBarsaveData1.setVisibility(View.VISIBLE);
            }
        });
        Clickapp.displayAdmobINter(this, false);

        showBanner();

    }


    /**
     * Loads a standard AdMob banner request into the layout's ad view.
     */
    private void showBanner() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    ProgressBar ProgressBarsaveData1;

    /**
     * Wires the bottom toolbar. Each handler first calls comman_color, which sets every tool icon
     * to black and hides every panel. It then clears the tint on its own icon and shows its own
     * panel, so only one tool looks selected at a time.
     */
    private void bindToolButtons() {

        ll_styletheme_layout = findViewById(R.id.ll_styletheme_layout);
        ll_ivStyle_theme_click = findViewById(R.id.ll_ivStyle_theme_click);
        ivStyle_theme = findViewById(R.id.ivStyle_theme);
        ll_ivStyle_theme_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ivStyle_theme.setColorFilter(getResources().getColor(R.color.transparent));
                ll_styletheme_layout.setVisibility(View.VISIBLE);

            }
        });

        ll_frame_layout = findViewById(R.id.ll_frame_layout);
        ll_ivFramerecycle_click = findViewById(R.id.ll_ivFramerecycle_click);
        ivFramerecycle = findViewById(R.id.ivFramerecycle);
        ll_ivFramerecycle_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ivFramerecycle.setColorFilter(getResources().getColor(R.color.transparent));
                ll_frame_layout.setVisibility(View.VISIBLE);

            }
        });

        ll_formate_bottom = findViewById(R.id.ll_formate_bottom);
        ll_ivFormate_click = findViewById(R.id.ll_ivFormate_click);
        ivFormate = findViewById(R.id.ivFormate);
        ll_ivFormate_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ll_formate_bottom.setVisibility(View.VISIBLE);
                ivFormate.setColorFilter(getResources().getColor(R.color.transparent));

            }
        });

        ll_ibAddMusic_click = findViewById(R.id.ll_ibAddMusic_click);
        ibAddMusic = findViewById(R.id.ibAddMusic);
        ll_ibAddMusic_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts the current track before opening the picker; reinitMusic builds a new
                // player when a track comes back.
                if (mPlayer != null)
                    mPlayer.stop();
                comman_color();
                ibAddMusic.setColorFilter(getResources().getColor(R.color.transparent));
                loadSongSelection();
            }
        });

        ll_edit_view = findViewById(R.id.ll_edit_view);
        ibAddText = findViewById(R.id.ibAddText);
        ibAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_edit_view.setVisibility(View.VISIBLE);
                comman_color();
                ibAddText.setColorFilter(getResources().getColor(R.color.transparent));
                // Playback is stopped and rewound while the text dialog is open.
                lockRunnable.stop();
                textDialog();
            }
        });
        ibAddDuration = findViewById(R.id.ibAddDuration);
        ibAddDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ll_edit_view.setVisibility(View.VISIBLE);
                rvDuration.setVisibility(View.VISIBLE);
                ibAddDuration.setColorFilter(getResources().getColor(R.color.transparent));
            }
        });

        ibAddStrickers = findViewById(R.id.ibAddStrickers);
        ll_ibAddStrickers = findViewById(R.id.ll_ibAddStrickers);
        ibAddStrickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comman_color();
                ll_edit_view.setVisibility(View.VISIBLE);
                // The duration list is hidden here because the sticker dialog takes over the edit
                // area.
                rvDuration.setVisibility(View.GONE);
                ibAddStrickers.setColorFilter(getResources().getColor(R.color.transparent));
                stickerDialog();
            }
        });

    }

    /**
     * Builds a new text dialog each time it is called. The user styles edText with a font, a
     * color, a background, an opacity and a shadow. On Next, the ll_screenshort area is drawn into
     * a bitmap and added to llContainer as a draggable sticker view, so the text is a picture and
     * can't be edited after that.
     */
    private void textDialog() {
        txt_dialog = new Dialog(this, R.style.CustomeDialogTheme);
        txt_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        txt_dialog.setContentView(R.layout.dialog_text);
        txt_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ((TextView) txt_dialog.findViewById(R.id.txt_hdr)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) txt_dialog.findViewById(R.id.txt_next)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));

        ic_back = txt_dialog.findViewById(R.id.ic_back);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_dialog.cancel();
            }
        });

        ll_screenshort = txt_dialog.findViewById(R.id.ll_screenshort);
        icShadow = txt_dialog.findViewById(R.id.icShadow);
        iv_bg = txt_dialog.findViewById(R.id.iv_bg);
        iv_opacity = txt_dialog.findViewById(R.id.iv_opacity);
        iv_color = txt_dialog.findViewById(R.id.iv_color);
        iv_font = txt_dialog.findViewById(R.id.iv_font);
        iv_font.setColorFilter(getResources().getColor(R.color.transparent));
        rlText = txt_dialog.findViewById(R.id.rlText);
        llFonts = txt_dialog.findViewById(R.id.llFonts);
        llTextColor = txt_dialog.findViewById(R.id.llTextColor);
        llTextOpacity = txt_dialog.findViewById(R.id.llTextOpacity);
        llTextBg = txt_dialog.findViewById(R.id.llTextBg);
        gridFont = txt_dialog.findViewById(R.id.gridFont);
        gridTextColor = txt_dialog.findViewById(R.id.gridTextColor);
        gridTextBg = txt_dialog.findViewById(R.id.gridTextBg);
        edText = txt_dialog.findViewById(R.id.edText);
        seekBarOpacity = txt_dialog.findViewById(R.id.seekBarOpacity);
        // Starts fully opaque, matching the 255 that alpha_bg starts at.
        seekBarOpacity.setProgress(255);

        txt_dialog.findViewById(R.id.txtFont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_color();
                iv_font.setColorFilter(getResources().getColor(R.color.transparent));
                hideAndShowLayout(llFonts);
            }
        });
        txt_dialog.findViewById(R.id.txtColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_color();
                iv_color.setColorFilter(getResources().getColor(R.color.transparent));
                hideAndShowLayout(llTextColor);
            }
        });
        txt_dialog.findViewById(R.id.txtShadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_color();
                icShadow.setColorFilter(getResources().getColor(R.color.transparent));
                llTextColor.setVisibility(View.GONE);
                llFonts.setVisibility(View.GONE);
                llTextBg.setVisibility(View.GONE);
                llTextOpacity.setVisibility(View.GONE);

                if (flagTempShadow) {
                    flagTempShadow = false;
                    // A zero radius removes the shadow layer.
                    edText.setShadowLayer(0, 0, 0, -1);
                } else {
                    flagTempShadow = true;
                    // Radius 3, offset one pixel left and one down, in black.
                    edText.setShadowLayer(3, -1, 1, getResources().getColor(R.color.black));
                }
            }
        });
        txt_dialog.findViewById(R.id.txtBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_color();
                iv_bg.setColorFilter(getResources().getColor(R.color.transparent));
                hideAndShowLayout(llTextBg);
            }
        });
        txt_dialog.findViewById(R.id.txtOpacity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_color();
                iv_opacity.setColorFilter(getResources().getColor(R.color.transparent));
                hideAndShowLayout(llTextOpacity);
            }
        });

        CardView iv_next = txt_dialog.findViewById(R.id.iv_next);

        iv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The keyboard is hidden through the focused view's window token. A new detached
                // View stands in when nothing has focus, so the call still gets a token object.
                InputMethodManager imm_key = (InputMethodManager) PreviewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

                View view_keyboard = PreviewActivity.this.getCurrentFocus();
                if (view_keyboard == null) {
                    view_keyboard = new View(PreviewActivity.this);
                }
                if (imm_key != null) {
                    imm_key.hideSoftInputFromWindow(view_keyboard.getWindowToken(), 0);
                }
                // Empty text only shows a toast and leaves the dialog open.
                if (edText.length() != 0) {
                    // The cursor and focus are cleared first so the caret is not drawn into the
                    // snapshot.
                    edText.setCursorVisible(false);
                    edText.clearFocus();
                    bmap_text_new = createBitmapFromLayout(ll_screenshort);

                    // Inflating with llContainer as the root attaches the new layout and returns
                    // llContainer itself, so the new sticker view is its last child.
                    FrameLayout mframe = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                    sfv2 = (ClgSingleFingerView) mframe.getChildAt(mframe.getChildCount() - 1);
                    // The tag and StickerData both take the list size before the add, which is the
                    // new view's index. For example, with 2 stickers already present the new one
                    // gets index 2, and selectedPos becomes 2.
                    sfv2.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));
                    Utils.clgstickerviewsList.add(new StickerData(sfv2, Utils.clgstickerviewsList.size()));
                    Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                    sfv2.setDrawable(new BitmapDrawable(getResources(), bmap_text_new));
                    sfv2.showPushView();

                    // Hides the handles on every sticker view, the new one included, so none shows
                    // handles after the dialog closes.
                    for (int i1 = 0; i1 < Utils.clgstickerviewsList.size(); i1++) {
                        Utils.clgstickerviewsList.get(i1).singlefview.hidePushView();
                    }

                    txt_dialog.cancel();
                } else {
                    Toast.makeText(PreviewActivity.this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // loadFilterColors must run before the two color loaders, which do nothing while their
        // arrays are null.
        loadFilterColors();
        loadTextFonts();
        loadTextColors();
        loadTextBgColors();
        hideAndShowLayout(llFonts);

        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 to 255 maps to alpha 0.0 to 1.0. For example, 128 gives about 0.50.
                edText.setAlpha(i / 255f);
                alpha_bg = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        txt_dialog.show();
    }

    /**
     * Sets all five text-tool icons to black; each tool's handler then clears the tint on its own
     * icon to mark it selected.
     */
    private void method_color() {
        iv_opacity.setColorFilter(getResources().getColor(R.color.black));
        icShadow.setColorFilter(getResources().getColor(R.color.black));
        iv_bg.setColorFilter(getResources().getColor(R.color.black));
        iv_color.setColorFilter(getResources().getColor(R.color.black));
        iv_font.setColorFilter(getResources().getColor(R.color.black));
    }

    /**
     * Hides the keyboard, then draws the view at its current laid-out size into a new ARGB_8888
     * bitmap. The view must already be laid out with a nonzero width and height, because
     * Bitmap.createBitmap rejects zero dimensions.
     */
    public Bitmap createBitmapFromLayout(View view) {


        InputMethodManager imm_key = (InputMethodManager) PreviewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view_keyboard = PreviewActivity.this.getCurrentFocus();
        if (view_keyboard == null) {
            view_keyboard = new View(PreviewActivity.this);
        }
        if (imm_key != null) {
            imm_key.hideSoftInputFromWindow(view_keyboard.getWindowToken(), 0);
        }

        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmap);
        view.draw(canvas);
        return bmap;
    }

    /**
     * Copies the text-color and background-color resource arrays into the static int arrays.
     * Entries that are not colors read as 0, which is fully transparent. Each TypedArray is
     * recycled once it has been read.
     */
    private void loadFilterColors() {
        TypedArray ta = getApplication().getResources().obtainTypedArray(R.array.textcolorarray);
        fontColorArray = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            fontColorArray[i] = ta.getColor(i, 0);
        }
        ta.recycle();

        TypedArray ta1 = getApplication().getResources().obtainTypedArray(R.array.textcolorbgarray);
        fontBgColorArray = new int[ta1.length()];
        for (int i = 0; i < ta1.length(); i++) {
            fontBgColorArray[i] = ta1.getColor(i, 0);
        }
        ta1.recycle();
    }

    private void loadTextColors() {
        if (fontColorArray != null) {
            gridTextColor.setAdapter(new ColorAdapter(fontColorArray, this));
            gridTextColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    edText.setTextColor(PreviewActivity.fontColorArray[i]);
                    edText.setHintTextColor(PreviewActivity.fontColorArray[i]);
                }
            });
        }
    }

    /**
     * Lists the fonts asset folder and prefixes each name with "fonts/", so the entries are
     * asset-relative paths for Typeface.createFromAsset. An IOException is logged and leaves the
     * font grid without an adapter.
     */
    private void loadTextFonts() {
        try {
            listfont = getAssets().list("fonts");
            if (listfont != null) {
                for (int i = 0; i < listfont.length; i++) {
                    listfont[i] = "fonts/" + listfont[i];
                }
                gridFont.setAdapter(new FontAdapter(listfont, this));
                gridFont.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        edText.setTypeface(Typeface.createFromAsset(getAssets(), listfont[i]));
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadTextBgColors() {
        if (fontBgColorArray != null) {
            gridTextBg.setAdapter(new BgColorAdapter(fontBgColorArray, this));
            gridTextBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    edText.setBackgroundColor(PreviewActivity.fontBgColorArray[i]);
                }
            });
        }
    }

    /**
     * Hides all four style panels, then shows only the one passed in.
     */
    private void hideAndShowLayout(LinearLayout layout) {
        llTextColor.setVisibility(View.GONE);
        llFonts.setVisibility(View.GONE);
        llTextBg.setVisibility(View.GONE);
        llTextOpacity.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no view has focus.
     */
    private void closeKeyboard() {
        View v = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Builds a new sticker picker each time. The grid has five columns and is filled by
     * loadSticker; a pick is handled in setClick.
     */
    private void stickerDialog() {

        sticker_dialog = new Dialog(PreviewActivity.this, R.style.CustomeDialogTheme);
        sticker_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        sticker_dialog.setContentView(R.layout.dialog_sticker);
        sticker_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ImageView ic_back = sticker_dialog.findViewById(R.id.ic_back);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sticker_dialog.cancel();
            }
        });

        ((TextView) sticker_dialog.findViewById(R.id.txt_hdr)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));

        rvselect = sticker_dialog.findViewById(R.id.rvselect_strickers);
        rvselect.setLayoutManager(new GridLayoutManager(this, 5));
        loadSticker();
        sticker_dialog.show();
    }

    /**
     * Resets the three edit-tool icons to black and hides the duration list.
     */
    public void comman_color_edit() {
        rvDuration.setVisibility(View.GONE);
        ibAddStrickers.setColorFilter(getResources().getColor(R.color.black));
        ibAddText.setColorFilter(getResources().getColor(R.color.black));
        ibAddDuration.setColorFilter(getResources().getColor(R.color.black));
    }


    /**
     * Resets the whole toolbar: every tool icon to black and every tool panel hidden. Callers then
     * mark their own tool, so it must come first in each handler.
     */
    public void comman_color() {
        comman_color_edit();
        ibAddMusic.setColorFilter(getResources().getColor(R.color.black));
        ivFormate.setColorFilter(getResources().getColor(R.color.black));
        ll_formate_bottom.setVisibility(View.GONE);

        ivStyle_theme.setColorFilter(getResources().getColor(R.color.black));
        ll_styletheme_layout.setVisibility(View.GONE);

        ivFramerecycle.setColorFilter(getResources().getColor(R.color.black));
        ll_frame_layout.setVisibility(View.GONE);

        ll_edit_view.setVisibility(View.GONE);
    }

    @Override
    public void FrameClick(int position, Bitmap bitmap) {
        frameClick(position, bitmap);
    }

    Bitmap frameBitmap;

    /**
     * Position 0 in the frame list means no frame; any other position uses the bitmap that comes
     * with it.
     */
    private void frameClick(int position, Bitmap bitmap) {
        if (position == 0)
            setFrame(null);
        else {
            setFrame(bitmap);
        }
    }

    /**
     * frameBitmap keeps the unscaled bitmap, and only the copy shown is scaled, so reset can
     * rescale it for a new format.
     */
    private void setFrame(Bitmap bitmap) {
        frameBitmap = bitmap;
        if (bitmap == null) {
            mIvFrame.setImageBitmap(null);
        } else {
            setbitmap_method(frameBitmap);
        }

    }


    /**
     * Scales the bitmap to the pixel size of the current format, matched without regard to case. A
     * format string that matches none of the three is shown unscaled. A null bitmap leaves the
     * current frame image as it is.
     */
    public void setbitmap_method(Bitmap bitmap) {
        if (bitmap != null) {
            if (MyApplican_mm.video_formate.equalsIgnoreCase("landscape")) {
                bitmap = Bitmap.createScaledBitmap(bitmap, MyApplican_mm.VIDEO_WIDTH, MyApplican_mm.VIDEO_HEIGHT, false);
            } else if (MyApplican_mm.video_formate.equalsIgnoreCase("Square")) {
                bitmap = Bitmap.createScaledBitmap(bitmap, MyApplican_mm.square_V_width, MyApplican_mm.square_V_height, false);
            } else if (MyApplican_mm.video_formate.equalsIgnoreCase("portrait")) {
                bitmap = Bitmap.createScaledBitmap(bitmap, MyApplican_mm.portrait_V_width, MyApplican_mm.portrait_V_height, false);
            }
            mIvFrame.setImageBitmap(bitmap);
        }
    }

    private void bindView() {
        llContainer = findViewById(R.id.llContainer);
        ll_bitmapSF = findViewById(R.id.ll_bitmapSF);
        mIvFrame = findViewById(R.id.mIvFrame);
        recyclerFrameEffect = findViewById(R.id.recyclerFrameEffect);
        flLoader = findViewById(R.id.flLoader);

        this.iv_gifff = findViewById(R.id.iv_gifff);
        // The loader icon turns a full circle around its centre every 500 ms until the loader is
        // hidden.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(500);
        rotate.setRepeatCount(Animation.INFINITE); // Repeat animation indefinitely
        iv_gifff.startAnimation(rotate);
        // An empty click listener makes the loader clickable, so while it is visible it takes the
        // taps meant for the views below it.
        flLoader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ivPreview = findViewById(R.id.previewImageView1);
        seekBar = findViewById(R.id.sbPlayTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvTime = findViewById(R.id.tvTime);
        llEdit = findViewById(R.id.llEdit);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        rvThemes = findViewById(R.id.rvThemes);
        rvDuration = findViewById(R.id.rvDuration);

        ll_landscape = findViewById(R.id.ll_landscape);
        ll_portrait = findViewById(R.id.ll_portrait);
        ll_sqaure = findViewById(R.id.ll_sqaure);
        defalt_landscape = findViewById(R.id.defalt_landscape);
        defalt_portrait = findViewById(R.id.defalt_portrait);
        defalt_sqaure = findViewById(R.id.defalt_sqaure);
        defalt_sqaure.setColorFilter(getResources().getColor(R.color.transparent));

        method_formate_click();

        recyclerFrameEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // All Border assets are decoded at once when the screen is set up; see borderArrayList.
        recyclerFrameEffect.setAdapter(new FrameAdapter_mm(this, borderArrayList(this)));
        recyclerFrameEffect.setItemAnimator(new DefaultItemAnimator());

        // The listener removes itself on its first call, so it records the measured size only
        // once. Returning true lets that first draw go ahead.
        ivPreview.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        ivPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                        heightVideo = ivPreview.getMeasuredHeight();
                        widthVideo = ivPreview.getMeasuredWidth();

                        return true;
                    }
                });

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView title = findViewById(R.id.txt_hdr);
        title.setText("Video Editor");
        title.setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));

        ((TextView) findViewById(R.id.txt_next)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_vertical)).setTypeface(CustomFont_mm.getTypefaceRobotoRegular(this));
        ((TextView) findViewById(R.id.txt_sqaure)).setTypeface(CustomFont_mm.getTypefaceRobotoRegular(this));
        ((TextView) findViewById(R.id.txt_landscape)).setTypeface(CustomFont_mm.getTypefaceRobotoRegular(this));

        ((TextView) findViewById(R.id.txt_style)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_music)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_formate)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_frame)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_duration)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_sticker)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_text)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) findViewById(R.id.txt_please_wait)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
    }

    /**
     * Each format button stores its key in MyApplican_mm.video_formate ("landscape", "portrait" or
     * "Square") and then regenerates all frames. setbitmap_method and createBitmapFromView read
     * the same keys.
     */
    private void method_formate_click() {
        ll_landscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_color_formate();
                defalt_landscape.setColorFilter(getResources().getColor(R.color.transparent));
                MyApplican_mm.video_formate = "landscape";
                new_theme_formate();

            }
        });

        ll_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_color_formate();
                MyApplican_mm.video_formate = "portrait";
                new_theme_formate();
                defalt_portrait.setColorFilter(getResources().getColor(R.color.transparent));
            }
        });

        ll_sqaure.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                method_color_formate();
                defalt_sqaure.setColorFilter(getResources().getColor(R.color.transparent));
                MyApplican_mm.video_formate = "Square";
                new_theme_formate();


            }
        });
    }

    public void method_color_formate() {
        defalt_landscape.setColorFilter(getResources().getColor(R.color.black));
        defalt_portrait.setColorFilter(getResources().getColor(R.color.black));
        defalt_sqaure.setColorFilter(getResources().getColor(R.color.black));
    }

    /**
     * First half of a regeneration. It flags the service to break, stops it, clears Glide's memory
     * cache, deletes the theme's folder on a background thread, empties the frame list, shows the
     * loader and stops the music. One second later, reset restarts generation.
     */
    public void new_theme_formate() {
        MyApplican_mm.isBreak_servicess = true;

        stopService(new Intent(this, ImageCreatorService.class));

        glide = Glide.with(this);
        Glide.get(this).clearMemory();
        deleteThemeDir(application.selectedTheme.toString());
        application.videoImages.clear();
        application.setCurrentTheme(application.selectedTheme.toString());

        flLoader.setVisibility(View.VISIBLE);

        if (mPlayer != null) {
            mPlayer.stop();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                reset();
            }
        }, 1000);
    }

    /**
     * Runs the delete on a new thread so file I/O stays off the main thread; the caller does not
     * wait for it to finish.
     */
    private void deleteThemeDir(final String selectedTheme) {
        new Thread() {
            public void run() {
                FileUtils_mm.deleteThemeDir(selectedTheme);
            }
        }.start();
    }

    /**
     * Decodes every image in the Border asset folder up front, closing each asset after it. Any
     * exception ends the loop and returns the bitmaps decoded so far.
     */
    public static ArrayList<Bitmap> borderArrayList(Activity activity) {
        ArrayList<Bitmap> list = new ArrayList<>();
        try {
            String[] imgNames = activity.getAssets().list("Border");
            for (String fileName : imgNames) {
                InputStream in = activity.getAssets().open("Border" + File.separator + fileName);
                list.add(BitmapFactory.decodeStream(in));
                in.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Needs a non-empty selection, because the first selected image is loaded into the preview at
     * once. The seek bar allows 1.2 times the frames the images need: with ANIMATED_FRAME 30 and 5
     * images the maximum is 180. The end time is images times seconds, cut to whole seconds: 5
     * times 2.5 gives 12, shown as 00:12.
     */
    private void init() {
        seconds = application.getSecond();

        inflater = LayoutInflater.from(this);
        glide = Glide.with(this);
        application = MyApplican_mm.getInstance();
        arrayList = application.getSelectedImages();
        seekBar.setMax((int) (FinalMaskBitmap_mm.ANIMATED_FRAME * arrayList.size() * 1.2));
        int seconds_endtime = (int) (arrayList.size() * seconds);
        tvEndTime.setText(String.format("%02d:%02d", seconds_endtime / 60, seconds_endtime % 60));
        setUpThemeAdapter();
        glide.load(application.getSelectedImages().get(0).imagePath).into(ivPreview);

        setTheme();
    }

    /**
     * Picked audio plays at once. Otherwise ThemeMusicThread first copies the theme's built-in
     * track to a file, then starts playback from the main thread.
     */
    public void setTheme() {
        if (application.isFromSdCardAudio) {
            lockRunnable.play();
        } else {
            new ThemeMusicThread().start();
        }

    }

    private void setUpThemeAdapter() {
        themeAdapter = new MovieThemeAdapter_mm(this);
        rvThemes.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        rvThemes.setItemAnimator(new DefaultItemAnimator());
        rvThemes.setAdapter(themeAdapter);


        rvDuration.setHasFixedSize(true);
        rvDuration.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvDuration.setAdapter(new DurationAdapter());
    }


    private void addListener() {
        findViewById(R.id.video_clicker).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }


    /**
     * Tapping the video area toggles between play and pause.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.video_clicker) {
            if (lockRunnable.isPause()) {
                lockRunnable.play();
            } else {
                lockRunnable.pause();
            }
        }
    }

    /**
     * Request code 101 is matched in onActivityResult. music_flag_preview is set before the
     * launch, and onResume only reloads music while it is false.
     */
    public void loadSongSelection() {
        Utils.music_flag_preview = true;
        OnlineAudioActivity_mm.finishFlag = false;
        Intent intent = new Intent(this, OnlineAudioActivity_mm.class);
        startActivityForResult(intent, 101);
    }

    public void playMusic() {
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
    }

    public void pauseMusic() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    /**
     * The player being replaced is released first. MediaPlayer.create returns null on failure. The
     * catch also covers that case, leaving mPlayer null.
     */
    public void reinitMusic() {
        MusicData musicData = application.getMusicData();
        if (musicData != null) {
            try {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                mPlayer = MediaPlayer.create(this, Uri.parse(musicData.track_data));
                mPlayer.setLooping(true);
                mPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int frameIndex = 0;
    Handler handler = new Handler();
    boolean isFromTouch = false;
    LockRunnable lockRunnable = new LockRunnable();

    /**
     * frameIndex follows every progress change. Only while the user drags is the position clamped
     * to the secondary progress, which is the count of frames generated so far. That frame is then
     * drawn and the music is seeked to match.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        frameIndex = progress;
        if (isFromTouch) {
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            displayImage();
            seekMediaPlayer();
        }
    }

    /**
     * Maps the frame index to a time in ms, with 30 frames counted as one image duration, wrapped
     * by the track length. For example, frame 60 at 2.5 s is 60 / 30 * 2.5 = 5 s, or 5000 ms. An
     * IllegalStateException from a player that is not ready is logged and ignored.
     */
    private void seekMediaPlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.seekTo((int) (((float) frameIndex / 30f * seconds) * 1000) % mPlayer.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    public void onStartTrackingTouch(SeekBar seekBar) {
        isFromTouch = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        isFromTouch = false;
    }


    /**
     * Shows the frame at frameIndex and advances by one, under the activity's lock. While the next
     * frame has not been generated, nothing is drawn and frameIndex is not advanced, so later
     * ticks retry the same frame until the service catches up. Reaching the seek bar maximum
     * rewinds to 0 and stops playback.
     */
    public void displayImage() {
        int elapsedSeconds;
        synchronized (this) {
            if (frameIndex < this.seekBar.getMax()) {
                if (frameIndex > 0) {
                    // The music is held while the loader covers the preview and only starts once
                    // frames are playing.
                    if ((flLoader.getVisibility() == View.VISIBLE) && mPlayer != null) {
                        if (!mPlayer.isPlaying()) {
                            mPlayer.start();
                        }
                    }
                }
                this.seekBar.setSecondaryProgress(application.videoImages.size());
                // Progress below the generated count means at least one frame exists, so the
                // modulo on the next lines never divides by zero.
                if (this.seekBar.getProgress() < this.seekBar.getSecondaryProgress()) {
                    flLoader.setVisibility(View.GONE);
                    frameIndex = frameIndex % application.videoImages.size();
                    // The memory cache is skipped, so each frame is decoded from its path and not
                    // served from Glide's memory cache.
                    glide.asBitmap()
                            .load(application.videoImages.get(frameIndex))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .skipMemoryCache(true))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    ivPreview.setImageBitmap(resource);
                                }
                            });
                    frameIndex++;
                    if (!isFromTouch) {
                        this.seekBar.setProgress(frameIndex);
                    }
                    this.seekBar.setMax((int) (FinalMaskBitmap_mm.ANIMATED_FRAME * arrayList.size() * 1.2));

                    // Counts ANIMATED_FRAME plus 5 frames as one image duration. For example, with
                    // ANIMATED_FRAME 30 and 2.5 s, frame 70 gives 70 / 35 * 2.5 = 5, shown as
                    // 00:05.
                    elapsedSeconds = (int) (((float) frameIndex / (FinalMaskBitmap_mm.ANIMATED_FRAME + 5f)) * seconds);
                    tvTime.setText(String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60));
                    int seconds_endtime = (int) (arrayList.size() * seconds);
                    tvEndTime.setText(String.format("%02d:%02d", seconds_endtime / 60, seconds_endtime % 60));
                } else {
                    Log.e("displayImage", "displayImage");
                }

            } else {
                frameIndex = 0;
                seekBar.setProgress(0);
                lockRunnable.stop();

            }
        }
    }


    /**
     * Sticker handles are hidden first so they are not drawn into the snapshot. The pending
     * preview tick is removed before the activity moves to ProgressActivity and finishes.
     */
    private void loadProgress() {
        for (StickerData data : Utils.clgstickerviewsList)
            data.singlefview.hidePushView();

        final_last_bitmapoverlay = createBitmapFromView(ll_bitmapSF);

        handler.removeCallbacks(lockRunnable);
        Intent intent = new Intent(application, ProgressActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Draws the view at its measured size, then fills the target format's size with it: it scales
     * by the larger of the two ratios, centres it and crops what overflows. For example, 1000x800
     * into 720x720 scales by max(0.72, 0.9) = 0.9 to 900x720, drawn from left -90, so 90 px are
     * cut from each side. An unmatched format gives a 10x10 result.
     */
    public Bitmap createBitmapFromView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        int new_width = 10;
        int new_height = 10;

        if (MyApplican_mm.video_formate.equalsIgnoreCase("landscape")) {
            new_width = MyApplican_mm.VIDEO_WIDTH;
            new_height = MyApplican_mm.VIDEO_HEIGHT;
        } else if (MyApplican_mm.video_formate.equalsIgnoreCase("Square")) {
            new_width = MyApplican_mm.square_V_width;
            new_height = MyApplican_mm.square_V_height;
        } else if (MyApplican_mm.video_formate.equalsIgnoreCase("portrait")) {
            new_width = MyApplican_mm.portrait_V_width;
            new_height = MyApplican_mm.portrait_V_height;
        }

        float scale = Math.max(
                (float) new_width / bitmap.getWidth(),
                (float) new_height / bitmap.getHeight()
        );

        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        float left = (new_width - scaledWidth) / 2;
        float top = (new_height - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(new_width, new_height, bitmap.getConfig());
        Canvas canvas1 = new Canvas(dest);
        canvas1.drawBitmap(bitmap, null, targetRect, null);
        return dest;
    }

    /**
     * Second half of a regeneration. It removes the old frames from the media store and the temp
     * folder, clears the break flag and restarts the service. It stops the preview loop and clears
     * Glide caches, with the disk cache cleared off the main thread because Glide requires that.
     * After five seconds, playback restarts and the chosen frame, if any, is reapplied at the
     * current format's size.
     */
    public void reset() {

        MyApplican_mm.isBreak = false;
        // The old frame files are removed from the media store before the list is replaced.
        deleteMediascan(this, application.videoImages);
        application.videoImages.clear();
        application.videoImages = new ArrayList<String>();
        FileUtils_mm.deleteTempDir();

        MyApplican_mm.isBreak_servicess = false;
        Log.e("reset: ", "1111111111112222222222222223333333333333333333");
        Intent intent = new Intent(application, ImageCreatorService.class);
        intent.putExtra("selected_theme", application.getCurrentTheme());
        application.startService(intent);

        handler.removeCallbacks(lockRunnable);
        lockRunnable.stop();
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(PreviewActivity.this).clearDiskCache();
            }
        }).start();
        glide = Glide.with(this);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setTheme();
                // frameBitmap holds the unscaled frame, so a format change rescales from the
                // source rather than from an earlier scaled copy.
                setbitmap_method(frameBitmap);
            }
        }, 5000);
    }

    /**
     * Back does not close the screen directly; a confirm dialog is shown instead. Stay only closes
     * the dialog. Go back clears the selection, stops the service, deletes the temp folder and
     * opens the main screen.
     */
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this, R.style.CustomeDialogTheme);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialodeo_back);

        dialog.findViewById(R.id.nag_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        ((TextView) dialog.findViewById(R.id.txtBackHdr)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) dialog.findViewById(R.id.txt_stay_here)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));
        ((TextView) dialog.findViewById(R.id.txt_go_back)).setTypeface(CustomFont_mm.getTypefaceLatoRegular(this));


        dialog.findViewById(R.id.pos_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.cancel();
                    application.clearAllSelection();
                    stopService(new Intent(PreviewActivity.this, ImageCreatorService.class));
                    if (FileUtils_mm.TEMP_DIRECTORY.exists()) {
                        FileUtils_mm.deleteFile(FileUtils_mm.TEMP_DIRECTORY);
                    }
                    Intent intent = new Intent(PreviewActivity.this, MainActivity_mvod.class);
                    startActivity(intent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        });
        try {
            dialog.show();
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Edit mode is cleared for any result. Only a successful return from the music picker (request
     * 101) marks the audio as picked and rebuilds the player from it, with the frame index rewound
     * to 0.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        application.isEditModeEnable = false;
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 101) {
            application.isFromSdCardAudio = true;
            frameIndex = 0;
            reinitMusic();
        }
    }

    /**
     * Pausing also pauses the music, so nothing plays in the background.
     */
    public void onPause() {
        super.onPause();
        lockRunnable.pause();
    }

    @Override
    public void onResume() {
        // The next button and the spinner are reset here because Next swapped them before leaving.
        iv_next_done.setVisibility(View.VISIBLE);
        ProgressBarsaveData1.setVisibility(View.GONE);
        if (!Utils.music_flag_preview) {
            application.isFromSdCardAudio = true;
            frameIndex = 0;
            reinitMusic();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Lists the strickers11 asset folder and prefixes each entry with its folder path for the
     * adapter. If listing fails, listItem keeps its earlier value, and when that is null the grid
     * stays empty.
     */
    public void loadSticker() {

        try {
            listItem = this.getAssets().list("strickers11");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (listItem != null) {
            List<String> list = new ArrayList<String>();
            for (String element : listItem) {
                list.add("strickers11/" + element);
            }
            listItem = list.toArray(new String[list.size()]);
            Log.e("jk", "listItem: " + listItem.length);
            stickerAdapter = new StickerAdapter_mm(listItem, this);
            rvselect.setAdapter(stickerAdapter);
            setClick();
        }
    }


    private void setClick() {
        // The grid shows thumbnails; dropping "thumb_" from the path loads the full-size asset.
        // Playback is stopped, and the bitmap is added as a new sticker view in llContainer with
        // the same index and selection rules as text stickers.
        stickerAdapter.setOnItemClickListener(new StickerAdapter_mm.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, String path) {
                sticker_dialog.cancel();
                Bitmap bmp = Utils.getBitmapFromAsset(PreviewActivity.this, path.replace("thumb_", ""));
                lockRunnable.stop();

                FrameLayout mframe = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, llContainer);
                sfv = (ClgSingleFingerView) mframe.getChildAt(mframe.getChildCount() - 1);
                sfv.setTag(new ClgTagView(Utils.clgstickerviewsList.size(), ""));

                Utils.clgstickerviewsList.add(new StickerData(sfv, Utils.clgstickerviewsList.size()));
                Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                sfv.setDrawable(new BitmapDrawable(getResources(), bmp));
                sfv.showPushView();

                for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                    Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                }

            }
        });
    }


    /**
     * Asks the media scanner for each path's content Uri, then deletes it through the content
     * resolver. If that delete throws, the raw path is tried as a Uri instead; errors are only
     * logged. Deletes happen as scan callbacks arrive, after this method returns.
     */
    public static void deleteMediascan(final Context context, ArrayList<String> paths) {
        MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        try {
                            context.getContentResolver().delete(uri, null, null);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            try {
                                context.getContentResolver().delete(Uri.parse(path), null, null);
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Reached from the Next button; it only hands off to loadProgress.
     */
    public void method_next_screen_move() {
        loadProgress();
    }

    /**
     * Lists the duration choices and highlights the one equal to the current seconds with a white
     * label on the filled background; the others are black on the bordered background.
     */
    private class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.ViewHolder> {

        public int getItemCount() {
            return duration.length;
        }

        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final Float timeInFloat = duration[position];

            viewHolder.checkedTextView.setText(String.format("%.1f Sec.", timeInFloat));

            // timeInFloat is unboxed here, so this compares values, not Float objects.
            boolean isChecked = timeInFloat == seconds;
            viewHolder.checkedTextView.setChecked(isChecked);
            if (timeInFloat != seconds) {
                viewHolder.checkedTextView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.layout_bg.setBackgroundResource(R.drawable.black_gradient_border);

            } else {
                viewHolder.checkedTextView.setTextColor(getResources().getColor(R.color.white));
                viewHolder.layout_bg.setBackgroundResource(R.drawable.black_gradient);
            }

            // Choosing a duration stores it, sets how many animated frames each image gets, then
            // regenerates all frames and redraws the list to move the highlight. For example, 3 s
            // gives ANIMATED_FRAME 36 and ANIMATED_FRAME_CAL 9.
            viewHolder.checkedTextView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    seconds = timeInFloat;
                    application.setSecond(seconds);
                    viewHolder.checkedTextView.setTextColor(getResources().getColor(R.color.white));
                    if (timeInFloat == 1) {
                        FinalMaskBitmap_mm.ANIMATED_FRAME = 22;
                        FinalMaskBitmap_mm.ANIMATED_FRAME_CAL = 9;
                    } else if (timeInFloat == 1.5) {
                        FinalMaskBitmap_mm.ANIMATED_FRAME = 22;
                        FinalMaskBitmap_mm.ANIMATED_FRAME_CAL = 9;
                    } else if (timeInFloat == 2f || timeInFloat == 2.5) {
                        FinalMaskBitmap_mm.ANIMATED_FRAME = 30;
                        FinalMaskBitmap_mm.ANIMATED_FRAME_CAL = 10;
                    } else if (timeInFloat == 3) {
                        FinalMaskBitmap_mm.ANIMATED_FRAME = 36;
                        FinalMaskBitmap_mm.ANIMATED_FRAME_CAL = 9;
                    } else if (timeInFloat == 4) {
                        FinalMaskBitmap_mm.ANIMATED_FRAME = 38;
                        FinalMaskBitmap_mm.ANIMATED_FRAME_CAL = 8;
                    }
                    new_theme_formate();
                    notifyDataSetChanged();
                }
            });
        }

        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(inflater.inflate(R.layout.duration_list_item, viewGroup, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout layout_bg;
            CheckedTextView checkedTextView;

            public ViewHolder(View view) {
                super(view);
                checkedTextView = view.findViewById(R.id.text1_chechk);
                layout_bg = view.findViewById(R.id.layout_bg);

            }
        }
    }

    /**
     * Seconds shown per image. init overwrites this default with the application's stored value.
     */
    float seconds = 2.5f;

    /**
     * The preview clock. Each run shows one frame through displayImage and, unless paused, posts
     * itself again on the main handler after round(seconds * 30) ms. At 2.5 s that is 75 ms
     * between frames.
     */
    class LockRunnable implements Runnable {
        ArrayList<ImageData> appList = new ArrayList<>();
        boolean isPause = false;

        LockRunnable() {
        }

        public void run() {
            displayImage();
            // The pause flag is checked after the frame is shown, so one tick already posted still
            // draws one frame after pause.
            if (!this.isPause) {
                handler.postDelayed(LockRunnable.this, Math.round((seconds * 30)));
            }
        }

        public boolean isPause() {
            return this.isPause;
        }

        /**
         * Clears the pause flag, resumes the music, schedules the first tick and fades out the
         * play icon. The first time llEdit is shown, edit mode is cleared, and if the service
         * reports that frames are complete, it is started again with the current theme.
         */
        public void play() {
            this.isPause = false;
            playMusic();
            handler.postDelayed(this, Math.round(seconds * 30f));
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setAnimationListener(new PlayAnimationListener());
            ivPlayPause.startAnimation(anim);
            if (llEdit.getVisibility() != View.VISIBLE) {
                llEdit.setVisibility(View.VISIBLE);
                application.isEditModeEnable = false;
                if (ImageCreatorService.isImageComplete) {
                    Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                    intent.putExtra("selected_theme", application.getCurrentTheme());
                    startService(intent);
                }
            }
        }

        /**
         * Sets the flag that stops rescheduling, pauses the music and fades the play icon in.
         */
        public void pause() {
            this.isPause = true;
            pauseMusic();

            AlphaAnimation anim = new AlphaAnimation(0f, 1.0f);
            anim.setDuration(500);
            anim.setFillAfter(true);

            ivPlayPause.startAnimation(anim);
            anim.setAnimationListener(new PauseAnimationListener());
        }

        /**
         * Pauses, then rewinds to frame 0. The player is stopped and rebuilt by reinitMusic,
         * because a stopped MediaPlayer must be prepared again before it can start. The time label
         * and the seek bar are reset to zero.
         */
        public void stop() {
            pause();
            frameIndex = 0;

            if (mPlayer != null)
                mPlayer.stop();
            reinitMusic();
            tvTime.setText(String.format("%02d:%02d", 0, 0));
            seekBar.setProgress(frameIndex);
        }

        /**
         * Shows the icon as the fade-in starts; with fill-after it stays visible.
         */
        class PauseAnimationListener implements Animation.AnimationListener {
            PauseAnimationListener() {
            }

            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        }

        /**
         * Shows the icon for the fade-out, then hides it when the fade ends.
         */
        class PlayAnimationListener implements Animation.AnimationListener {
            PlayAnimationListener() {
            }

            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {
                ivPlayPause.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        }
    }

    /**
     * Prepares music for the selected theme off the main thread. When Utils.music_flag is false,
     * it replaces temp.mp3 with the theme's raw track and stores a MusicData that points to it.
     * When the flag is true, it reuses an existing temp.mp3 and clears the flag. Any exception is
     * swallowed, and playback starts on the main thread either way.
     */
    class ThemeMusicThread extends Thread {
        ThemeMusicThread() {
        }

        public void run() {
            THEMES currentTheme = application.selectedTheme;
            try {

                FileUtils_mm.TEMP_DIRECTORY_AUDIO.mkdirs();
                File file = new File(FileUtils_mm.TEMP_DIRECTORY_AUDIO, "temp.mp3");

                if (!Utils.music_flag) {
                    if (file.exists()) {
                        FileUtils_mm.deleteFile(file);
                    }
                    InputStream inputStream = getResources().openRawResource(currentTheme.getThemeMusic());
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        // Copies in 1 KB chunks until read reports no more bytes; the finally
                        // block closes both streams even if the copy fails.
                        byte[] buffer = new byte[1024];
                        int count;
                        while (true) {
                            count = inputStream.read(buffer);
                            if (count <= 0)
                                break;
                            outputStream.write(buffer, 0, count);
                        }
                    } finally {
                        inputStream.close();
                        outputStream.close();
                    }

                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(file.getAbsolutePath());
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.prepare();

                    final MusicData musicData = new MusicData();
                    musicData.track_data = file.getAbsolutePath();
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            musicData.track_duration = mp.getDuration();
                            mp.stop();
                            mp.release();
                        }
                    });
                    musicData.track_Title = "temp";
                    application.setMusicData(musicData);


                } else {
                    if (file.exists()) {
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(file.getAbsolutePath());
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.prepare();

                        final MusicData musicData = new MusicData();
                        musicData.track_data = file.getAbsolutePath();
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                musicData.track_duration = mp.getDuration();
                                mp.stop();
                                mp.release();
                            }
                        });
                        musicData.track_Title = "temp";
                        application.setMusicData(musicData);

                    }

                    Utils.music_flag = false;


                }


            } catch (Exception e) {
            }
            runOnUiThread(new StartPlaybackRunnable());
        }

        /**
         * Runs on the main thread because play animates views and posts to the main handler.
         * reinitMusic must come first so playMusic has a player to start.
         */
        class StartPlaybackRunnable implements Runnable {
            StartPlaybackRunnable() {
            }

            public void run() {
                reinitMusic();
                lockRunnable.play();
            }
        }
    }

}

/*
 * Trims an audio file chosen elsewhere and hands the trimmed clip to the preview flow. onCreate
 * reads the path from the launching intent and builds a MediaPlayer. Once the player is prepared,
 * the slice seek bar is wired up and playback starts. StateObserver_music polls the playback
 * position and pauses it at the right thumb. The thumbs keep startTime_music and endTime_music up
 * to date in milliseconds. The add-music card releases the player and calls saveRingtone. That
 * method cuts the chosen frames on a worker thread, then posts afterSavingRingtone to the
 * main-thread handler, which registers the file and moves on.
 */
package com.jalvomex.phototovideomaker.Activity_mm;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.jalvomex.phototovideomaker.Clickapp;
import com.jalvomex.phototovideomaker.Model_mm.MusicData;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Soundfile.CheapSoundFile;
import com.jalvomex.phototovideomaker.Utill_mm.CustomFont_mm;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.music_mm.AudioSliceSeekBar2;
import com.jalvomex.phototovideomaker.music_mm.VideoPlayerState;
import com.jalvomex.phototovideomaker.music_mm.WaveformView;

import java.io.File;
import java.io.IOException;

public class MusicActivity extends AppCompatActivity implements WaveformView.WaveformListener {

    private String filepath;
    private ImageView ic_back;
    private TextView txt_hdr, left_pointer_music, right_pointer_music, music_title;
    CardView card_add_music;
    MusicData selectedMusicData;
    private WaveformView mWaveformView;
    private MyApplican_mm application;
    public Handler mHandler;
    public CheapSoundFile mSoundFile;
    String mExtension, endTime_music;
    AudioSliceSeekBar2 seekbar_music;
    private MediaPlayer mp;
    /**
     * Shares the Handler machinery that drives the progress polling chain; it lives as long as the
     * activity.
     */
    public StateObserver_music stateObserver_music = new StateObserver_music();

    Boolean playing_music = false;
    public VideoPlayerState videoPlayerState_music = new VideoPlayerState();
    /**
     * Both hold milliseconds as decimal strings, so "00" parses to 0. endTime_music stays null
     * until the player is prepared, and saveRingtone parses both.
     */
    String startTime_music = "00", mFilename = "record";
    File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiy_music);

        application = MyApplican_mm.getInstance();
        // Created on the main thread, so anything posted to it from the save thread runs on the UI
        // thread.
        mHandler = new Handler();

        // Logs three frames of the current call stack (indexes 2 to 4) for tracing who started
        // this screen.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (int d = 2; d < 5; d++) {
            Clickapp.printlog(">>>>>d.." + d + " : " + stackTraceElements[d].toString());
        }

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras. If "mPath" is absent, filepath is null, no player is built
        // and the add button only shows a toast.
        filepath = bundle.getString("mPath");

        ic_back = (ImageView) findViewById(R.id.ic_back);

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        music_title = (TextView) findViewById(R.id.MarqueeText);

        txt_hdr = (TextView) findViewById(R.id.txt_hdr);
        txt_hdr.setText("Cut Music");
        txt_hdr.setTypeface(CustomFont_mm.getTypefaceLatoRegular(MusicActivity.this));

        TextView txt_next = (TextView) findViewById(R.id.txt_next);
        txt_next.setTypeface(CustomFont_mm.getTypefaceLatoRegular(MusicActivity.this));

        TextView icon_app_txt = (TextView) findViewById(R.id.icon_app_txt);
        icon_app_txt.setTypeface(CustomFont_mm.getTypefaceLatoRegular(MusicActivity.this));

        seekbar_music = (AudioSliceSeekBar2) findViewById(R.id.seekbar_music);
        left_pointer_music = (TextView) findViewById(R.id.left_pointer_music);
        right_pointer_music = (TextView) findViewById(R.id.right_pointer_music);

        if (filepath != null) {
            try {
                preparePlayer(filepath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            music_title.setText(new File(filepath).getName());
        }
        mWaveformView = findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        card_add_music = findViewById(R.id.card_add_music);
        card_add_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The player is released before saving so playback stops and the decoder is freed.
                // Setting it to null also makes the polling handler stop on its next message.
                if (filepath != null) {
                    if (mp != null) {
                        mp.pause();
                        mp.release();
                        mp = null;
                    }
                    saveRingtone("temp");
                } else {
                    Toast.makeText(MusicActivity.this, "Please Select Audio File", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Builds minutes and seconds from a millisecond count. For example, 75000 ms gives hour 0, min
     * 1, then 15000 ms left, so 15 seconds, giving "01:15" with fullFormat. For 3725000 ms, hour
     * is 1 and min is 62, printed as 62 % 60 = 2, and 5 seconds remain, giving "1:2:05".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean fullFormat) {
        String result = "";
        int hour = timeInMills / (60 * 60 * 1000);
        int min = timeInMills / (60 * 1000);
        timeInMills = timeInMills - (min * 60 * 1000);
        int seconds = timeInMills / 1000;
        if (hour == 0) {
            result = (fullFormat && min < 10 ? "0" : "")
                    + min % 60 + ":";
        } else {
            result = hour + ":" + min % 60 + ":";
        }
        if (seconds < 10) {
            result += "0" + seconds;
        } else {
            result += seconds;
        }
        return result;

    }

    public void handleFatalError(
            final CharSequence errorInfo,
            final CharSequence details,
            final Exception e) {
    }

    /**
     * Runs on the main thread after the trimmed file is written. It records the file in the
     * MediaStore audio table and returns the new Uri as the activity result. It also stores the
     * path and duration in the application-wide MusicData, which the next screens read.
     */
    public void afterSavingRingtone(CharSequence title,
                                    String outPath,
                                    File destFile,
                                    int duration) {
        long fileSize = destFile.length();

        String artist = getResources().getText(
                R.string.artist_name).toString();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, artist);

        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        // getContentUriForPath picks the internal or external audio table from the path; the
        // insert returns the Uri of the new row.
        final Uri newUri = this.getContentResolver().insert(uri, values);

        setResult(RESULT_OK, new Intent().setData(newUri));

        selectedMusicData = new MusicData();
        selectedMusicData.track_data = outPath;
        selectedMusicData.track_duration = duration;
        MyApplican_mm.getInstance().setMusicData(selectedMusicData);

        // Utils.music_flag_preview tells whether this screen was opened from the preview. If so,
        // it just closes; otherwise it turns off edit mode and opens PreviewActivity before
        // closing.
        OnlineAudioActivity_mm.finishFlag = true;
        if (Utils.music_flag_preview) {
            Utils.music_flag_preview = false;
            finish();
        } else {
            application.isEditModeEnable = false;
            Utils.music_flag = true;
            Intent it = new Intent(MusicActivity.this, PreviewActivity.class);
            startActivity(it);
            finish();
        }

    }

    /**
     * Re-parses the source with CheapSoundFile so the waveform view can map times to frames. It
     * then writes frames from start to end into a temporary file named after title. The write and
     * the re-parse of the output run off the main thread.
     */
    public void saveRingtone(final CharSequence title) {
        mFilename = filepath;

        mFile = new File(mFilename);

        try {
            mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), new CheapSoundFile.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }

            });
        } catch (IOException e) {
            // On failure mSoundFile keeps its previous value. If that is null, the worker's
            // WriteFile call throws and ends in the write_error branch.
            e.printStackTrace();
        }

        if (mSoundFile != null) {
            mWaveformView.setSoundFile(mSoundFile);
        }

        mExtension = getExtensionFromFilename(mFilename);

        final String outPath = makeRingtoneFilename(title, mExtension);
        if (outPath == null) {
            showFinalAlert(new Exception(), R.string.no_unique_filename);
            return;
        }

        // Duration in milliseconds of the kept slice. For example, thumbs at 10000 and 40000 give
        // 30000.
        final int duration = Integer.parseInt(endTime_music) - Integer.parseInt(startTime_music);

        // The millisecond thumbs are turned into frame indexes by passing through the waveform's
        // pixel and second scales. The cut points therefore follow that view's resolution.
        int startPixels = mWaveformView.millisecsToPixels(Integer.parseInt(startTime_music));
        int endPixels = mWaveformView.millisecsToPixels(Integer.parseInt(endTime_music));
        double startSeconds = mWaveformView.pixelsToSeconds(startPixels);
        double endSeconds = mWaveformView.pixelsToSeconds(endPixels);
        // Save the sound file in a background thread
        final int startFrame = mWaveformView.secondsToFrames(startSeconds);
        final int endFrame = mWaveformView.secondsToFrames(endSeconds);

        Thread mSaveSoundFileThread = new Thread() {

            @Override
            public void run() {
                File outFile = new File(outPath);

                try {
                    mSoundFile.WriteFile(outFile,
                            startFrame,
                            endFrame - startFrame);
                    CheapSoundFile.ProgressListener listener =
                            new CheapSoundFile.ProgressListener() {
                                @Override
                                public boolean reportProgress(double frac) {
                                    return true;
                                }

                            };


                    // Parses the written file once more; the returned object is not kept.
                    CheapSoundFile.create(outPath, listener);
                    final File finalOutFile = outFile;
                    final String finalOutPath = outPath;
                    final int finalDuration = duration;
                    // Results go back through mHandler so MediaStore and activity calls happen on
                    // the UI thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            afterSavingRingtone(
                                    "charSequence",
                                    finalOutPath,
                                    finalOutFile,
                                    finalDuration);
                        }
                    });
                    return;
                } catch (final Exception e) {
                    final CharSequence errorMessage;
                    final Exception finalException;
                    // A full disk is matched by its exception message and reported with its own
                    // text and no exception. Any other failure carries the exception along with
                    // the generic write error.
                    if ("No space left on device".equals(e.getMessage())) {
                        errorMessage = getResources().getText(R.string.no_space_error);
                        finalException = null;

                    } else {
                        errorMessage = getResources().getText(R.string.write_error);
                        finalException = e;
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            handleFatalError("WriteError",
                                    errorMessage,
                                    finalException);
                        }
                    });


                }

            }
        };
        mSaveSoundFileThread.start();
    }

    public void waveformDraw() {
    }

    public void waveformTouchStart(float x) {
    }

    public void waveformTouchMove(float x) {
    }

    public void waveformTouchEnd() {
    }

    public void waveformFling(float x) {
    }

    private void showFinalAlert(Exception e, int messageResourceId) {
        showFinalAlert(e, messageResourceId);
    }

    private void preparePlayer(String path) {
        if (this.mp != null) {
            // Resets any earlier player before a new one replaces the field.
            this.mp.reset();
        }
        this.mp = MediaPlayer.create(getApplicationContext(), Uri.parse(path));
        this.mp.setVolume(50.0f, 50.0f);

        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                seekbar_music.setSeekBarChangeListener(new AudioSliceSeekBar2.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                        // Only when thumb 1 is the one being dragged does playback jump to the new
                        // left position.
                        if (seekbar_music.getSelectedThumb() == 1) {
                            mp.seekTo(seekbar_music.getLeftProgress());
                        }
                        left_pointer_music.setText(getTimeForTrackFormat(leftThumb, true));
                        right_pointer_music.setText(getTimeForTrackFormat(rightThumb, true));
                        // Both thumbs are stored as millisecond strings for saveRingtone and
                        // mirrored into videoPlayerState_music.
                        startTime_music = String.valueOf(leftThumb);
                        videoPlayerState_music.setStart(leftThumb);
                        endTime_music = String.valueOf(rightThumb);
                        videoPlayerState_music.setStop(rightThumb);
                    }
                });
                // The full track is selected at first: left 0, right at the player's duration.
                // Playback then starts from the left thumb.
                endTime_music = String.valueOf(mp.getDuration());
                seekbar_music.setMaxValue(mp.getDuration());
                seekbar_music.setLeftProgress(0);
                seekbar_music.setRightProgress(mp.getDuration());
                performVideoViewClick_music();
            }
        });
    }


    /**
     * Polls the player every 50 ms while it plays below the right thumb, then pauses it at the
     * right thumb. alreadyStarted stops a second call from starting a parallel message chain.
     * handleMessage clears it so ObserverWork can re-arm.
     */
    private class StateObserver_music extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new ObserverWork();

        public void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared before any check, so the next startVideoProgressObserving call from
            // ObserverWork can send a fresh message.
            alreadyStarted = false;
            // A released player ends the chain without touching the seek bar.
            if (mp == null)
                return;
            seekbar_music.videoPlayingProgress(mp
                    .getCurrentPosition());
            if (mp.isPlaying()
                    && mp.getCurrentPosition() < seekbar_music
                    .getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                // Reached when playback has hit the right thumb or stopped on its own. Only a
                // still-playing player is paused; the seek bar is unblocked either way.
                if (mp.isPlaying()) {
                    mp.pause();
                    playing_music = false;
                }
                seekbar_music.setSliceBlocked(false);
                seekbar_music.removeVideoStatusThumb();

            }

        }


        class ObserverWork implements Runnable {
            @Override
            public void run() {
                stateObserver_music.startVideoProgressObserving();
            }
        }
    }

    /**
     * Toggles playback. Starting always seeks to the left thumb first and kicks off the polling
     * chain. Pausing clears the progress thumb at once instead of waiting for the poll.
     */
    public void performVideoViewClick_music() {
        if (mp == null) {
            return;
        }
        if (mp.isPlaying()) {
            mp.pause();
            seekbar_music.setSliceBlocked(false);
            seekbar_music.removeVideoStatusThumb();
            playing_music = false;
        } else {
            mp.seekTo(seekbar_music.getLeftProgress());
            mp.start();
            seekbar_music.videoPlayingProgress(seekbar_music
                    .getLeftProgress());
            stateObserver_music.startVideoProgressObserving();
        }
    }


    @Override
    public void onDestroy() {
        // The field is nulled after release, so a release already done in onBackPressed or the add
        // click is not repeated here.
        if (mp != null) {
            mp.pause();
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if (mp != null) {
            mp.pause();
            mp.release();
            mp = null;
        }
        super.onBackPressed();
    }

    /**
     * Returns the suffix from the last dot, dot included: "song.mp3" gives ".mp3". A name with no
     * dot makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private String getExtensionFromFilename(String filename) {
        return filename.substring(filename.lastIndexOf('.'),
                filename.length());
    }

    /**
     * Builds the path in the temporary audio directory, creating the directory if needed. Any
     * existing file of that name is deleted first, so each save overwrites the previous "temp"
     * clip.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        FileUtils_mm.TEMP_DIRECTORY_AUDIO.mkdirs();
        File subdir = FileUtils_mm.TEMP_DIRECTORY_AUDIO;
        String fileName = title + extension;
        File outFile = new File(subdir, fileName);
        if (outFile.exists()) {
            FileUtils_mm.deleteFile(outFile);

        }
        return outFile.getAbsolutePath();
    }
}

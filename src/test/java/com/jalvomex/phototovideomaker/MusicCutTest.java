/*
 * Exercises the audio trimming screen MusicActivity with real MP3s made by ffmpeg. cut() opens the
 * activity on a file through "mPath", drags the two thumbs of AudioSliceSeekBar2 with synthetic
 * touches and presses Add; it then waits for the activity to finish and compares the length of the
 * written temp.mp3, measured with ffprobe, with the range between the thumbs. Other tests check
 * the time label format, the frame, pixel and second conversions of CheapSoundFile and
 * WaveformView, and the toast shown when no path is given. Utils.music_flag_preview is static, so
 * tearDown resets it along with the files.
 */
package com.jalvomex.phototovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalvomex.phototovideomaker.Activity_mm.MusicActivity;
import com.jalvomex.phototovideomaker.Activity_mm.PreviewActivity;
import com.jalvomex.phototovideomaker.Soundfile.CheapSoundFile;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.music_mm.AudioSliceSeekBar2;
import com.jalvomex.phototovideomaker.music_mm.WaveformView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(devicehost.DeviceRunner.class)
public class MusicCutTest {
    private final File dir = new File("/storage/emulated/0/h5test");

    @After
    public void tearDown() {
        FileUtils_mm.deleteFile(dir);
        // The temp audio folder is where Add writes temp.mp3.
        FileUtils_mm.deleteFile(FileUtils_mm.TEMP_DIRECTORY_AUDIO);
        Utils.music_flag_preview = false;
    }

    private static String run(String... cmd) throws Exception {
        // Standard error is merged into the output, which is read to the end before waitFor so the
        // process cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // On a non-zero exit the tool's output becomes the assertion message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private File mp3(String name, int seconds, String bitrate, int rate) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // -ar sets the sample rate and -b:a the bitrate; at 22050 Hz the MP3 encoder writes MPEG-2
        // Layer III frames, which the mpeg2 test relies on.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:d=" + seconds,
                "-ar", "" + rate, "-b:a", bitrate, f.getPath());
        return f;
    }

    /**
     * ffprobe prints only the format duration as a bare CSV value, parsed as seconds.
     */
    private static double probe(File f) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", f.getPath()));
    }

    /**
     * Sends DOWN at fromX, then MOVE and UP at toX, all with the same timestamp and y = 10; e[1]
     * picks the x position, 0 meaning fromX.
     */
    private static void drag(AudioSliceSeekBar2 bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1},
                {MotionEvent.ACTION_UP, 1}}) {
            // dispatchTouchEvent routes the event through the view's own touch handling, as a
            // finger would.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1] == 0 ? fromX : toX, 10, 0));
        }
    }

    /** Opens MusicActivity on file, drags the thumbs to 20% and 70%, presses Add. */
    private MusicActivity cut(File file) throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("mPath", file.getPath());
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class, it).setup().get();
        AudioSliceSeekBar2 bar = a.findViewById(R.id.seekbar_music);
        // The width is read after setup() has laid the view out, so 20% and 70% map to real
        // positions.
        int w = bar.getWidth();
        drag(bar, 0, w * 0.2f);
        drag(bar, w, w * 0.7f);
        // Each thumb's label must show its progress as formatted by getTimeForTrackFormat.
        assertEquals(MusicActivity.getTimeForTrackFormat(bar.getLeftProgress(), true),
                ((TextView) a.findViewById(R.id.left_pointer_music)).getText().toString());
        assertEquals(MusicActivity.getTimeForTrackFormat(bar.getRightProgress(), true),
                ((TextView) a.findViewById(R.id.right_pointer_music)).getText().toString());
        a.findViewById(R.id.card_add_music).performClick();
        // Cutting runs in the background; polls up to 200 times 50 ms, about 10 seconds, for the
        // activity to finish.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        File out = new File(FileUtils_mm.TEMP_DIRECTORY_AUDIO, "temp.mp3");
        // Progress values are milliseconds; the range in seconds must match the output's length
        // within 0.03 s.
        double range = (bar.getRightProgress() - bar.getLeftProgress()) / 1000.0;
        assertEquals(range, probe(out), 0.03);
        // The cut file becomes the application's current track.
        assertEquals(out.getPath(), MyApplican_mm.getInstance().getMusicData().track_data);
        return a;
    }

    @Test
    public void addCutsTheDraggedRangeAndOpensPreview() throws Exception {
        File in = mp3("a.mp3", 10, "128k", 44100);
        MusicActivity a = cut(in);
        AudioSliceSeekBar2 bar = a.findViewById(R.id.seekbar_music);
        // On a 10-second file, thumbs at 20% and 70% sit near 2000 and 7000 ms; the bounds are
        // kept loose.
        assertTrue(bar.getLeftProgress() > 1000 && bar.getRightProgress() < 8000);
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mpeg2FileAskedForByTheEditorGoesBack() throws Exception {
        // The flag set here is cleared by the cut, and then no other activity is started.
        Utils.music_flag_preview = true;
        MusicActivity a = cut(mp3("b.mp3", 7, "32k", 22050));
        assertEquals(false, Utils.music_flag_preview);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void timeLabels() {
        assertEquals("00:05", MusicActivity.getTimeForTrackFormat(5000, true));
        // 75999 ms gives "01:15", so the leftover 999 ms are dropped, not rounded.
        assertEquals("01:15", MusicActivity.getTimeForTrackFormat(75999, true));
        // 3725000 ms is 1 h 2 min 5 s; hours and minutes are shown without padding.
        assertEquals("1:2:05", MusicActivity.getTimeForTrackFormat(3725000, true));
    }

    @Test
    public void framePixelSecondConversionsFollowTheFile() throws Exception {
        File in = mp3("c.mp3", 10, "64k", 44100);
        CheapSoundFile s = CheapSoundFile.create(in.getPath(), null);
        // An MPEG-1 Layer III frame holds 1152 samples, so the frame count is duration × 44100 /
        // 1152, about 383 for 10 s.
        assertEquals(Math.round(probe(in) * 44100 / 1152), s.getNumFrames());
        WaveformView w = new WaveformView(RuntimeEnvironment.getApplication(), null);
        w.setSoundFile(s);
        assertEquals(383, w.millisecsToPixels(10000)); // 10 s at 44100/1152 frames a second
        // The tolerance is one frame's length in seconds, about 0.026 s.
        assertEquals(2.0, w.pixelsToSeconds(w.millisecsToPixels(2000)), 1152 / 44100.0);
        // 2.0 s × 44100 / 1152 = 76.56, which rounds to 77.
        assertEquals(77, w.secondsToFrames(2.0));
        File out = new File(dir, "part.mp3");
        // Writes 100 frames starting at frame 77: 100 × 1152 / 44100 ≈ 2.61 s of audio.
        s.WriteFile(out, 77, 100);
        assertEquals(100 * 1152 / 44100.0, probe(out), 0.002);
        // Reading the written part back gives exactly the 100 frames requested.
        assertEquals(100, CheapSoundFile.create(out.getPath(), null).getNumFrames());
    }

    @Test
    public void addWithoutAPathShowsAToast() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtras(new Bundle());
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class, it).setup().get();
        a.findViewById(R.id.card_add_music).performClick();
        assertEquals("Please Select Audio File", ShadowToast.getTextOfLatestToast());
    }
}

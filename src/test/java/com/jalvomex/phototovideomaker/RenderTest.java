/*
 * Checks the video rendering path against a real ffmpeg on the host. One test feeds real ffmpeg
 * output lines to CreateVideoService.durationToProgress; one checks that the FFmpeg wrapper
 * refuses a second command while one runs and calls its handlers on the main thread; the others
 * drive PreviewActivity to ProgressActivity to ShareActivity and probe the resulting MP4.
 * Rendering runs in the background and posts to the main looper, so waits alternate 500 ms
 * looper-clock advances with real sleeps. tearDown removes the test images, the temp folders and
 * the output folders under the app directory.
 */
package com.jalvomex.phototovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.jalvomex.phototovideomaker.Activity_mm.PreviewActivity;
import com.jalvomex.phototovideomaker.Activity_mm.ProgressActivity;
import com.jalvomex.phototovideomaker.Activity_mm.ShareActivity;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.Model_mm.MusicData;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.libffmpeg.ExecuteBinaryResponseHandler;
import com.jalvomex.phototovideomaker.libffmpeg.FFmpeg;
import com.jalvomex.phototovideomaker.libffmpeg.LoadBinaryResponseHandler;
import com.jalvomex.phototovideomaker.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.jalvomex.phototovideomaker.service.CreateVideoService;
import com.jalvomex.phototovideomaker.service.ImageCreatorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(devicehost.DeviceRunner.class)
public class RenderTest {
    private final File dir = new File("/storage/emulated/0/h8test");
    /**
     * Handler callbacks append here in the order they run; the ffmpeg test compares the whole list
     * as one string.
     */
    private final List<String> log = new ArrayList<>();

    @After
    public void tearDown() {
        FileUtils_mm.deleteFile(dir);
        FileUtils_mm.deleteFile(FileUtils_mm.TEMP_DIRECTORY);
        FileUtils_mm.deleteFile(FileUtils_mm.TEMP_DIRECTORY_AUDIO);
        // Output written under the app directory during rendering, removed so later tests start
        // empty.
        for (String d : new String[]{"new_temp", ".lastvideos", "My_videos", "bitmap_temp.png"}) {
            FileUtils_mm.deleteFile(new File(FileUtils_mm.APP_DIRECTORY, d));
        }
    }

    /**
     * Reads all output lines before waitFor; the exit code is not checked, callers look only at
     * the output.
     */
    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
        }
        p.waitFor();
        return out.toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, which also runs tasks posted with a delay in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Up to 600 rounds of 500 ms looper time plus 100 ms real sleep; ShareActivity is started from
     * the application context, so its Intent is read from the application's shadow.
     */
    private static String awaitShare() throws Exception {
        Intent share = null;
        for (int i = 0; i < 600 && share == null; i++) {
            idle();
            share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertNotNull("ShareActivity was not started", share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        return share.getStringExtra("filepath");
    }

    @Test
    public void progressIsTheTimeOfRealFfmpegLinesOverTheVideoLength() throws Exception {
        CreateVideoService service = new CreateVideoService();
        // totalSecond is private, so reflection sets it to 4 s to match the 4-second test clip.
        Field total = CreateVideoService.class.getDeclaredField("totalSecond");
        total.setAccessible(true);
        total.setFloat(service, 4f);
        // Encoding to the null muxer writes no file but still prints progress lines with time=
        // values.
        String out = run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=4:size=64x64:rate=10",
                "-c:v", "mpeg4", "-f", "null", "-");
        int last = -1;
        for (String line : out.split("[\r\n]+")) {
            int p = service.durationToProgress(line);
            if (line.contains("time=00:00:0")) {
                // The digits after time=00:00:0 are read as hundredths of a second, e.g. 02.50
                // gives 250 and 250 × 100 / 400 = 62 percent.
                int t = Integer.parseInt(line.replaceAll(".*time=00:00:0(\\d)\\.(\\d\\d).*", "$1$2"));
                assertEquals(line, t * 100 / 400, p);
            } else {
                // Lines without a time keep the last value (0 before any).
                assertEquals(line, Math.max(last, 0), p);
            }
            last = p;
        }
        // The last time line of a 4-second clip lies near its end, so progress must reach at least
        // 95.
        assertTrue(last >= 95);
    }

    @Test
    public void ffmpegRunsOneCommandAtATimeAndReportsOnTheMainThread() throws Exception {
        final FFmpeg ffmpeg = FFmpeg.getInstance(RuntimeEnvironment.getApplication());
        ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
            @Override
            public void onSuccess() {
                log.add("loaded");
            }
        });
        // onProgress must run on this thread, which is the main looper thread in this test
        // environment.
        final Thread main = Thread.currentThread();
        final ExecuteBinaryResponseHandler second = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                log.add("failure " + s.contains("/nonexistent/in.mp4: No such file"));
            }

            @Override
            public void onFinish() {
                log.add("finish2");
            }
        };
        // The first command renders a 1-second pattern; its onFinish starts a second command on a
        // missing input, which must be accepted and then fail.
        ffmpeg.execute(new String[]{"-f", "lavfi", "-i", "testsrc=duration=1:size=32x32:rate=10", "-f", "null", "-"},
                new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        log.add("start");
                    }

                    @Override
                    public void onProgress(String s) {
                        if (s.contains("time=00:00:01.00")) log.add("progress");
                        assertSame(main, Thread.currentThread());
                    }

                    @Override
                    public void onSuccess(String s) {
                        // The success output includes ffmpeg's description of the lavfi input.
                        log.add("success " + s.contains("Input #0, lavfi"));
                    }

                    @Override
                    public void onFinish() {
                        log.add("finish1");
                        try {
                            ffmpeg.execute(new String[]{"-i", "/nonexistent/in.mp4", "-f", "null", "-"}, second);
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            log.add("refused");
                        }
                    }
                });
        // Starting another command right after the first, before it ends, must throw
        // FFmpegCommandAlreadyRunningException.
        try {
            ffmpeg.execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler());
            fail("a second command ran while one was running");
        } catch (FFmpegCommandAlreadyRunningException expected) {
        }
        // Waits up to 300 rounds for the second command's finish callback.
        for (int i = 0; i < 300 && !log.contains("finish2"); i++) {
            idle();
            Thread.sleep(100);
        }
        // No "refused" entry: the first command counts as finished by the time its onFinish runs.
        assertEquals("[loaded, start, progress, success true, finish1, failure true, finish2]", log.toString());
    }

    @Test
    public void doneRendersTheFramesTrackAndOverlayIntoAVideoToShare() throws Exception {
        MyApplican_mm app = MyApplican_mm.getInstance();
        dir.mkdirs();
        // Two 320x240 solid images, red and blue, saved as JPEGs and added to the selected images.
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            File f = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ImageData d = new ImageData();
            d.setImagePath(f.getPath());
            app.addSelectedImage(d);
        }
        // Static flags set by other code are reset: no music chosen, no break requested and no
        // frames made yet.
        Utils.music_flag = false;
        MyApplican_mm.isBreak_servicess = false;
        ImageCreatorService.isImageComplete = false;
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        idle();
        preview.findViewById(R.id.iv_next_done).performClick();
        // The done button starts ProgressActivity; its Intent is reused to build that screen.
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ProgressActivity.class, next).setup();

        String path = awaitShare();
        assertTrue(path, path.matches(".*/Photo_Video_Maker/My_videos/Video_.*\\.mp4"));
        String probe = run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:format=duration", "-of", "default=nw=1", path);
        // The video is 720x720 and has an audio stream even though no music was chosen.
        assertTrue(probe, probe.contains("codec_type=video\nwidth=720\nheight=720"));
        assertTrue(probe, probe.contains("codec_type=audio"));
        float seconds = Float.parseFloat(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        // Two images at 2.5 s each give about 5 s, within 0.3 s.
        assertEquals(2 * 2.5f, seconds, 0.3f);

        Intent share = new Intent().putExtra("filepath", path);
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertTrue(MyApplican_mm.getmadeonce());
        shareActivity.findViewById(R.id.btn_share).performClick();
        // The started Intent wraps the send Intent in EXTRA_INTENT, as a chooser does.
        Intent sent = shadowOf(shareActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aCommaDecimalLocaleStillRendersAFractionalFrameRate() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so a fractional frame rate must still
        // reach ffmpeg in a form it accepts.
        Locale.setDefault(Locale.GERMANY);
        try {
            MyApplican_mm app = MyApplican_mm.getInstance();
            // Two empty ImageData entries only set the image count to 2.
            app.addSelectedImage(new ImageData());
            app.addSelectedImage(new ImageData());
            dir.mkdirs();
            MusicData music = new MusicData();
            music.track_data = new File(dir, "t.mp3").getPath();
            // A 6-second sine track becomes the chosen music.
            run("ffmpeg", "-f", "lavfi", "-i", "sine=duration=6", music.track_data);
            app.setMusicData(music);
            Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 7; i++) { // 7 frames over 2 x 2.5 s: 1.4 frames a second
                // Files img00 to img06 alternate between the theme's image directories for indexes
                // 0 and 1.
                File f = new File(FileUtils_mm.getImageDirectory(app.selectedTheme.toString(), i % 2), "img0" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            // The overlay bitmap is set and the frames marked complete, so ProgressActivity starts
            // from ready-made frames.
            PreviewActivity.final_last_bitmapoverlay = b;
            ImageCreatorService.isImageComplete = true;
            Robolectric.buildActivity(ProgressActivity.class).setup();
            String path = awaitShare();
            assertTrue(path, new File(path).isFile());
        } finally {
            // Restores the previous default locale so later tests format numbers as before.
            Locale.setDefault(locale);
        }
    }
}

/*
 * Robolectric tests of the preview editor. Three solid 480x320 photos are selected, then
 * PreviewActivity starts the image service, which writes transition frames to the temp folder and
 * lists their paths in the application's videoImages. The tests wait in real time for that
 * background work. They then check frame count, size and colour, the theme's default track,
 * playback timing and pause, duration choices that remake the frames, theme switching, the back
 * dialog, and the release of media players. Static switches are reset before each test, and frame
 * size and frame counts after it, because static state carries over between tests.
 */
package com.jalvomex.phototovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.Activity_mm.PreviewActivity;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.mask_mm.FinalMaskBitmap_mm;
import com.jalvomex.phototovideomaker.service.ImageCreatorService;
import com.jalvomex.phototovideomaker.themes.THEMES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(devicehost.DeviceRunner.class)
public class EditorTest {
    private final File dir = new File("/storage/emulated/0/h6test");
    /**
     * Saved so tearDown can restore the frame side that several tests shrink to 64.
     */
    private final int side = MyApplican_mm.square_V_width;
    private MyApplican_mm app;

    @Before
    public void setUp() throws Exception {
        app = MyApplican_mm.getInstance();
        dir.mkdirs();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            File f = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ImageData d = new ImageData();
            d.setImagePath(f.getPath());
            // Picks are added in the order red, green, blue, and the colour checks depend on that
            // order.
            app.addSelectedImage(d);
        }
        Utils.music_flag = false;
        MyApplican_mm.isBreak_servicess = false;
        ImageCreatorService.isImageComplete = false;
    }

    @After
    public void tearDown() {
        MyApplican_mm.square_V_width = MyApplican_mm.square_V_height = side;
        // Restores the counts that the duration test changes, back to the 30 frames per transition
        // that the other tests' numbers assume.
        FinalMaskBitmap_mm.ANIMATED_FRAME = 30;
        FinalMaskBitmap_mm.ANIMATED_FRAME_CAL = 10;
        FileUtils_mm.deleteFile(dir);
        // Removes every generated frame, so each test starts with none on disk.
        FileUtils_mm.deleteFile(FileUtils_mm.TEMP_DIRECTORY);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (real time) until the service has written `entries` frame paths and finished. */
    private void waitFrames(int entries) throws InterruptedException {
        // Polls for up to about 2 minutes, running main-looper tasks each round, and stops once
        // the service reports completion and the list has the expected size. Each image adds its
        // transition frames plus 8 held entries, so 3 images at 30 frames give 3 * 38.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ImageCreatorService.isImageComplete && app.videoImages.size() == entries) break;
            Thread.sleep(100);
        }
        assertEquals(entries, app.videoImages.size());
        Thread.sleep(200); // the finished service stops itself
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the colour at the centre of a decoded file.
     */
    private static int center(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Binds a fresh view holder for the position and clicks a view inside it, so the item needs no
     * layout on screen; the click listener bound for that position does the work.
     */
    private static void clickItem(RecyclerView rv, int pos, int id) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(vh, pos);
        vh.itemView.findViewById(id).performClick();
    }

    @Test
    public void generatedFramesPlayWithTheClockAndATapPauses() throws Exception {
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // 3 images at 30 frames each plus 8 held entries make 114 paths.
        waitFrames(3 * (30 + 8));
        for (int i = 0; i < 3; i++) {
            // Frames go into one folder per theme and image index: Circle/00, Circle/01 and
            // Circle/02, each holding 30 files at the full 720-pixel square.
            File[] frames = new File(FileUtils_mm.TEMP_DIRECTORY, "Circle/0" + i).listFiles();
            assertEquals(30, frames.length);
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frames[0].getPath(), o);
            assertEquals(720, o.outWidth);
            assertEquals(720, o.outHeight);
        }
        // Image 1's transition starts on image 0 (red) and ends on image 1 (green), held 8 times.
        assertTrue(app.videoImages.get(38).endsWith("Circle/01/img00.jpg"));
        // Image 0 fills entries 0..37, so entry 38 is the first frame of image 1 and entry 67 its
        // last; entries 68 to 75 repeat that last frame 8 times.
        assertTrue(Color.red(center(app.videoImages.get(38))) > 200);
        assertTrue(Color.green(center(app.videoImages.get(38 + 29))) > 200);
        assertEquals(app.videoImages.get(38 + 29), app.videoImages.get(38 + 37));
        // No track was cut: the theme's own track was copied to temp.mp3 and is the music.
        File temp = new File(FileUtils_mm.TEMP_DIRECTORY_AUDIO, "temp.mp3");
        assertEquals(temp.getPath(), app.getMusicData().track_data);
        // Compares against the byte count the raw resource stream reports, so equal sizes mean the
        // whole track was copied.
        assertEquals(a.getResources().openRawResource(THEMES.Circle.getThemeMusic()).available(), temp.length());

        TextView time = a.findViewById(R.id.tvTime);
        SeekBar bar = a.findViewById(R.id.sbPlayTime);
        assertEquals("00:07", ((TextView) a.findViewById(R.id.tvEndTime)).getText().toString());
        idle(4000);
        assertEquals(View.GONE, PreviewActivity.flLoader.getVisibility());
        int shownFrames = bar.getProgress(); // one a tick; 35 ticks make 2.5 s on the clock
        assertTrue(shownFrames > 35);
        // The clock text follows from the frame count: 70 frames give 70 / 35 * 2.5 = 5, shown as
        // 00:05, and fractions are cut off.
        assertEquals(String.format("00:%02d", (int) (shownFrames / 35f * 2.5f)), time.getText().toString());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) a.findViewById(R.id.previewImageView1)).getDrawable();
        // The image shown is the full 720-pixel frame, not a thumbnail.
        assertEquals(720, shown.getBitmap().getWidth());
        // video_clicker toggles playback: the first click pauses and the second resumes.
        a.findViewById(R.id.video_clicker).performClick();
        idle(200); // the tick already posted still runs
        int paused = bar.getProgress();
        idle(2000);
        // No progress over 2 s of clock time shows the ticks have stopped.
        assertEquals(paused, bar.getProgress());
        a.findViewById(R.id.video_clicker).performClick();
        idle(750);
        assertTrue(bar.getProgress() > paused);
    }

    @Test
    public void durationChoiceMapsFrameCountsAndRegenerates() throws Exception {
        MyApplican_mm.square_V_width = MyApplican_mm.square_V_height = 64; // small frames: quick runs
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        waitFrames(3 * 38);
        // A border is chosen, then removed: no regeneration may bring it back.
        ImageView frame = a.findViewById(R.id.mIvFrame);
        // Position 2 of the frame list sets a border drawn at frame size, and position 0 removes
        // it.
        clickItem((RecyclerView) a.findViewById(R.id.recyclerFrameEffect), 2, R.id.imageView);
        assertEquals(64, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        clickItem((RecyclerView) a.findViewById(R.id.recyclerFrameEffect), 0, R.id.imageView);
        RecyclerView rv = a.findViewById(R.id.rvDuration);
        // Expected ANIMATED_FRAME and ANIMATED_FRAME_CAL for each duration item, next to the
        // seconds it sets; 1 s and 1.5 s share counts, as do 2 s and 2.5 s.
        int[][] frames = {{22, 9}, {22, 9}, {30, 10}, {30, 10}, {36, 9}, {38, 8}};
        float[] secs = {1f, 1.5f, 2f, 2.5f, 3f, 4f};
        for (int i = 0; i < 6; i++) {
            clickItem(rv, i, R.id.text1_chechk);
            assertEquals(frames[i][0], FinalMaskBitmap_mm.ANIMATED_FRAME);
            assertEquals(frames[i][1], FinalMaskBitmap_mm.ANIMATED_FRAME_CAL);
            assertEquals(secs[i], app.getSecond(), 0f);
            // Every choice shows the loader at once while the frames are remade.
            assertEquals(View.VISIBLE, PreviewActivity.flLoader.getVisibility());
            idle(1000);
            // Each regeneration writes frames for the new count plus the same 8 held entries per
            // image; 4 s, for example, gives 3 * (38 + 8) = 138.
            waitFrames(3 * (frames[i][0] + 8));
        }
        idle(6000);
        // After the last choice, 4 s, the end time reads 12 seconds, and the bar's max is (int)
        // (38 * 3 * 1.2) = (int) 136.8 = 136.
        assertEquals("00:12", ((TextView) a.findViewById(R.id.tvEndTime)).getText().toString());
        assertEquals((int) (38 * 3 * 1.2), ((SeekBar) a.findViewById(R.id.sbPlayTime)).getMax());
        // The removed border stays gone after six regenerations, since the drawable holds no
        // bitmap.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void anEditorOpenedAfterAFinishedVideoMakesItsFramesAgainAndKeepsThePicks() throws Exception {
        MyApplican_mm.square_V_width = MyApplican_mm.square_V_height = 64;
        ImageCreatorService.isImageComplete = true; // as the last video of this process left it
        Robolectric.buildActivity(PreviewActivity.class).setup();
        idle(100);
        // onCreate and the first play both start the service; one instance handles both in turn.
        ShadowService service = shadowOf(ImageCreatorService.getServiceObject());
        // Waits until stopSelf has been given start id 2, meaning both starts were handled.
        for (int i = 0; i < 600 && service.getStopSelfId() != 2; i++) {
            Thread.sleep(100);
        }
        waitFrames(3 * 38);
        // Making the frames again leaves the three picks in place.
        assertEquals(3, app.getSelectedImages().size());
    }

    @Test
    public void anotherThemeRegeneratesIntoItsOwnFolder() throws Exception {
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        waitFrames(3 * 38);
        // Position 1 of the theme list is Slide.
        clickItem((RecyclerView) a.findViewById(R.id.rvThemes), 1, R.id.clickableView);
        assertEquals(THEMES.Slide, app.selectedTheme);
        idle(1000);
        waitFrames(3 * 38);
        for (String p : app.videoImages) {
            // Every path points into Slide's folder, and switching themes deletes the Circle
            // folder.
            assertTrue(p, p.contains("/.temp/Slide/"));
        }
        assertFalse(new File(FileUtils_mm.TEMP_DIRECTORY, "Circle").exists());
        // Image 2 of Slide has 30 frames, the same count as under Circle.
        assertEquals(30, new File(FileUtils_mm.TEMP_DIRECTORY, "Slide/02").listFiles().length);
    }

    @Test
    public void backAsksFirstThenStaysOrGoesToTheMainScreen() throws Exception {
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        waitFrames(3 * 38);
        // Back shows a dialog, and nag_btn closes it while keeping the editor and its picks.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.nag_btn).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(3, app.getSelectedImages().size());

        a.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        // pos_btn clears the picks and the temp folder, then opens the main screen.
        d.findViewById(R.id.pos_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals(0, app.getSelectedImages().size());
        assertFalse(FileUtils_mm.TEMP_DIRECTORY.exists());
        assertEquals(MainActivity_mvod.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEditorReleasesThePlayerItReplacesAndTheLastOneAtTheEnd() throws Exception {
        MyApplican_mm.square_V_width = MyApplican_mm.square_V_height = 64;
        ActivityController<PreviewActivity> c = Robolectric.buildActivity(PreviewActivity.class).setup();
        waitFrames(3 * 38);
        // mPlayer is private, so reflection reads which player the activity holds.
        Field f = PreviewActivity.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        MediaPlayer first = (MediaPlayer) f.get(c.get());
        // Pausing and resuming replaces the player, and the old one has to end up released, in the
        // END state.
        c.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer last = (MediaPlayer) f.get(c.get());
        // Tearing the activity down releases the current player as well.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }
}

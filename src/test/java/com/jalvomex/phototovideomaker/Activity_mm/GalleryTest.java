/*
 * Robolectric tests that drive the photo picker from the main screen. Before each test they write
 * small JPEG files into two folders with set modification times, and they delete those files
 * afterwards. Each test opens the gallery through the Create button, then checks folder grouping,
 * pick counts, the selection strip, the 2 to 50 limit on Next, and the copies written to
 * .SelectedImage. They also cover drag reordering in the edit screen and picks surviving a loader
 * reload. The helpers idle the main looper after each action, so posted UI work runs before the
 * next check.
 */
package com.jalvomex.phototovideomaker.Activity_mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.MainActivity_mvod;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.MyApplican_mm;
import com.jalvomex.phototovideomaker.R;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Picking photos by folder (gallery) and ordering them by drag (edit grid), from the main screen. */
@RunWith(devicehost.DeviceRunner.class)
public class GalleryTest {
    /**
     * These folder names appear in the assertions as the gallery's folder labels, so renaming a
     * folder means changing those checks.
     */
    private final File dirA = new File("/storage/emulated/0/GalTestA");
    private final File dirB = new File("/storage/emulated/0/GalTestB");
    /**
     * Next copies the picks here as img00.jpg, img01.jpg and so on. The folder is deleted after
     * each test, so file counts start from zero.
     */
    private final File copies = new File(FileUtils_mm.APP_DIRECTORY, ".SelectedImage");
    private GalleryActivity_mm gallery;

    @Before
    public void makeImages() throws Exception {
        // A holds a0, a1; B holds b0..b2, all newer than A's. Dates lie ahead so no other file is newer.
        long t = System.currentTimeMillis() / 1000 * 1000 + 3600_000;
        // One-second steps give the order b2, b1, b0, a1, a0 from newest. The tests rely on it:
        // cell 0 of folder B is b2, cell 2 is b0, and cell 0 of folder A is a1.
        jpeg(new File(dirA, "a0.jpg"), Color.RED, t);
        jpeg(new File(dirA, "a1.jpg"), Color.GREEN, t + 1000);
        jpeg(new File(dirB, "b0.jpg"), Color.BLUE, t + 2000);
        jpeg(new File(dirB, "b1.jpg"), Color.YELLOW, t + 3000);
        jpeg(new File(dirB, "b2.jpg"), Color.MAGENTA, t + 4000);
    }

    @After
    public void removeImages() {
        FileUtils_mm.deleteFile(dirA);
        FileUtils_mm.deleteFile(dirB);
        FileUtils_mm.deleteFile(copies);
    }

    /**
     * Writes a 64x48 JPEG of one flat colour and sets its modification time, which the gallery's
     * folder and image order is checked against.
     */
    private static void jpeg(File f, int color, long time) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(time);
    }

    /**
     * Runs the main-looper tasks due within the next 100 ms of the paused clock, so posted UI
     * updates land before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the gallery the way the app does: main screen, Create button; waits for the folders. */
    private void openGallery() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist.
        MainActivity_mvod main = Robolectric.buildActivity(MainActivity_mvod.class).setup().get();
        main.findViewById(R.id.btn_create).performClick();
        // The Create click only records the intent; the gallery is then built from that intent, so
        // it receives the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        gallery = Robolectric.buildActivity(GalleryActivity_mm.class, intent).setup().get();
        // Folders load in the background, so this polls in real time, up to about 5 s, until the
        // grid has an adapter. The looper is idled between tries so that results get delivered.
        for (int i = 0; i < 100 && grid().getAdapter() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    private GridView grid() {
        return gallery.findViewById(R.id.gridview_sub);
    }

    private RecyclerView list(int id) {
        return gallery.findViewById(id);
    }

    private View folderRow(int pos) {
        return list(R.id.gallery_folder_rec_view).findViewHolderForAdapterPosition(pos).itemView;
    }

    private void openFolder(int pos) {
        folderRow(pos).findViewById(R.id.click_lay).performClick();
        idle();
    }

    private View cell(int pos) {
        // getChildAt counts from the first visible cell, so the adapter position is shifted by it;
        // this works only for cells on screen.
        return grid().getChildAt(pos - grid().getFirstVisiblePosition());
    }

    private void tap(int pos, int times) {
        for (int i = 0; i < times; i++) {
            // Each click adds one more pick of that image, and the cell's badge shows how many
            // times it is picked.
            cell(pos).performClick();
        }
        idle();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Intent next() {
        gallery.findViewById(R.id.iv_next).performClick();
        idle();
        // Returns null when the gallery refuses to move on, as the limit test checks.
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void galleryGroupsByFolderPicksInTapOrderAndCopies() throws Exception {
        openGallery();
        // Grouping: one row per folder, folder of the newest image first, with its image count.
        assertEquals("GalTestB", text(folderRow(0), R.id.tv_foldername));
        assertEquals("3", text(folderRow(0), R.id.tv_count));
        assertEquals("GalTestA", text(folderRow(1), R.id.tv_foldername));
        assertEquals("2", text(folderRow(1), R.id.tv_count));
        assertEquals(3, grid().getCount());

        tap(0, 2);                          // b2 twice
        assertEquals("2", text(cell(0), R.id.tv_count));
        openFolder(1);
        assertEquals(2, grid().getCount());
        tap(0, 1);                          // a1
        tap(1, 1);                          // a0
        assertEquals("(4)", GalleryActivity_mm.tv_count.getText().toString());
        RecyclerView strip = list(R.id.recyclerView);
        // The strip holds one entry per pick, in tap order: b2, b2, a1, a0.
        assertEquals(4, strip.getAdapter().getItemCount());

        // A tap in the strip removes that pick (a1): counts and its badge drop.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageview).performClick();
        idle();
        assertEquals("(3)", GalleryActivity_mm.tv_count.getText().toString());
        assertEquals(3, strip.getAdapter().getItemCount());
        // a1's badge turns blank rather than showing 0, while a0 keeps 1.
        assertEquals("", text(cell(0), R.id.tv_count));
        assertEquals("1", text(cell(1), R.id.tv_count));

        Intent edit = next();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        // The copies' expected sources, in pick order after the removal.
        String[] want = {"GalTestB/b2.jpg", "GalTestB/b2.jpg", "GalTestA/a0.jpg"};
        ArrayList<ImageData> picked = MyApplican_mm.getInstance().getSelectedImages();
        assertEquals(3, picked.size());
        for (int i = 0; i < 3; i++) {
            // Copies are numbered by pick position, and the selection points at the copies rather
            // than the originals; byte equality shows each copy is exact.
            File copy = new File(copies, String.format("img%02d.jpg", i));
            assertEquals(copy.getAbsolutePath(), picked.get(i).getImagePath());
            assertArrayEquals(Files.readAllBytes(new File("/storage/emulated/0/" + want[i]).toPath()),
                    Files.readAllBytes(copy.toPath()));
        }
        // There are exactly three copies, so a repeated pick is copied twice and nothing of the
        // removed pick remains.
        assertEquals(3, copies.list().length);
    }

    @Test
    public void nextNeedsTwoToFiftyPicks() throws Exception {
        openGallery();
        // With a single pick, Next shows a toast and starts nothing.
        tap(0, 1);
        assertNull(next());
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        tap(1, 1);
        assertTrue(next() != null);
        assertEquals(2, copies.list().length);
        // 48 more picks of b0 bring the total to 50, the most allowed.
        tap(2, 48);
        assertTrue(next() != null);
        assertEquals(50, copies.list().length);
        // img49 is the 50th copy, since numbering starts at img00.
        assertTrue(new File(copies, "img49.jpg").exists());
        // A 51st tap makes Next refuse with a toast, and the selection still holds 50.
        tap(2, 1);
        assertNull(next());
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());
        assertEquals(50, MyApplican_mm.getInstance().getSelectedImages().size());
    }

    @Test
    public void dragInEditGridReordersSelectionThenOkOpensAudio() throws Exception {
        openGallery();
        tap(0, 1);
        tap(1, 1);
        tap(2, 1);
        // Next with three picks returns the edit screen's intent, and the edit screen is built
        // from it.
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, next()).setup().get();
        idle();
        RecyclerView rv = edit.findViewById(R.id.rvVideoAlbum);
        assertEquals(3, rv.getChildCount());
        // The order is copied first because the list returned by getSelectedImages may be changed
        // by the drag.
        ArrayList<ImageData> order = new ArrayList<>(MyApplican_mm.getInstance().getSelectedImages());

        // Long press on the first image, then drag it right past the second one and let go.
        View first = rv.getChildAt(0);
        // Centre of the first cell in the list's own coordinates, which are the coordinates the
        // touch events use.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        // The long press must be accepted for the drag to follow. A small move, then a move of
        // 1.25 cell widths, carries the cell past the middle of the second cell.
        assertTrue(first.performLongClick());
        touch(rv, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(rv, MotionEvent.ACTION_MOVE, x + first.getWidth() * 1.25f, y);
        touch(rv, MotionEvent.ACTION_UP, x + first.getWidth() * 1.25f, y);

        ArrayList<ImageData> now = MyApplican_mm.getInstance().getSelectedImages();
        // Only the first two entries swap; the third stays in place.
        assertEquals(order.get(1), now.get(0));
        assertEquals(order.get(0), now.get(1));
        assertEquals(order.get(2), now.get(2));

        // OK opens the online audio screen and hides itself.
        edit.findViewById(R.id.imgOk).performClick();
        assertEquals(OnlineAudioActivity_mm.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(edit.findViewById(R.id.imgOk).getVisibility() == View.VISIBLE);
    }

    /**
     * Each event uses the current uptime as both its down and event time. It is recycled after
     * dispatch, and the looper is idled so work the drag posts gets run.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    @Test
    public void picksFollowTheirImagesWhenTheMediaStoreReloads() throws Exception {
        openGallery();
        tap(0, 2);                                              // b2 twice
        // a2 gets a time one hour past every other file, so folder A moves to the top and B drops
        // to row 1.
        jpeg(new File(dirA, "a2.jpg"), Color.CYAN, System.currentTimeMillis() / 1000 * 1000 + 7200_000);
        // The reload is detected by the grid getting a different adapter object.
        Object before = grid().getAdapter();
        // Tells loader 0 that its data changed, so it loads again as it would after a media-store
        // change.
        gallery.getLoaderManager().getLoader(0).onContentChanged(); // A is now the newest folder
        for (int i = 0; i < 100 && grid().getAdapter() == before; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("GalTestB", text(folderRow(1), R.id.tv_foldername));
        openFolder(1);
        // b2 is still cell 0 of B and keeps its count of 2, so picks stay with their image across
        // the new data.
        assertEquals("2", text(cell(0), R.id.tv_count));
        // Removing the first strip entry, one of the b2 picks, lowers the reloaded cell's badge to
        // 1.
        list(R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        idle();
        assertEquals("1", text(cell(0), R.id.tv_count));
    }
}

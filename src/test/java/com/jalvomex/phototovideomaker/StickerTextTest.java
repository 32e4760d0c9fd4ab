/*
 * Exercises the editor's sticker and text tools on PreviewActivity. Before each test, two 64x64
 * grey JPEGs are written and selected in MyApplican_mm and the editor is opened; afterwards it is
 * destroyed and the files are removed. The tests click through the sticker and text dialogs, send
 * raw touch events to the llContainer overlay and draw views into bitmaps to check pixels. They
 * also check the static Utils.clgstickerviewsList and Utils.selectedPos against the container's
 * children. That list is cleared before and after each test so positions start at 0.
 */
package com.jalvomex.phototovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.phototovideomaker.Activity_mm.PreviewActivity;
import com.jalvomex.phototovideomaker.Model_mm.ImageData;
import com.jalvomex.phototovideomaker.TextStrickers_mm.ClgSingleFingerView;
import com.jalvomex.phototovideomaker.TextStrickers_mm.ClgTagView;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The editor's Sticker and Text tools: stickers over the preview, moved by one finger, and the overlay. */
@RunWith(devicehost.DeviceRunner.class)
public class StickerTextTest {
    /**
     * A fixed folder on external storage that close deletes after every test.
     */
    private final File dir = new File("/storage/emulated/0/StickerTextTest");
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity preview;
    private FrameLayout container;

    @Before
    public void openEditor() throws Exception {
        MyApplican_mm app = MyApplican_mm.getInstance();
        // Clears earlier selections so only the two images written here reach the editor.
        app.clearAllSelection();
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            // Makes sure the folder exists before the first file is written; later calls find it
            // already made.
            f.getParentFile().mkdirs();
            // The image content does not matter; the editor only needs readable picture files.
            Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ImageData data = new ImageData();
            data.setImagePath(f.getAbsolutePath());
            app.addSelectedImage(data);
        }
        // Cleared before the activity is built so the sticker indices checked in the tests start
        // at 0.
        Utils.clgstickerviewsList.clear();
        controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        preview = controller.get();
        container = preview.findViewById(R.id.llContainer);
        // Runs work the activity posted during setup before any test reads the container.
        idle();
    }

    @After
    public void close() {
        // Ends the activity in lifecycle order before its files are deleted.
        controller.pause().stop().destroy();
        FileUtils_mm.deleteFile(dir);
        Utils.clgstickerviewsList.clear();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running tasks that are due within that time
        // as well as those already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void addSticker(int position) {
        preview.findViewById(R.id.ibAddStrickers).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.findViewById(R.id.rvselect_strickers);
        // findViewHolderForAdapterPosition gives null for a row not yet bound, which is why the
        // dialog is idled before this.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivSticker).performClick();
        idle();
        // Picking a sticker is expected to close the dialog.
        assertFalse(dialog.isShowing());
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are the same instant, with no meta keys.
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The move comes in two steps through the midpoint, e.g. dx = -90 gives x - 45 and then x
        // - 90.
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static Bitmap draw(View v) {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Pixels of the handle's colour (selected_text_color). */
    private int handlePixels(Bitmap b) {
        int handle = preview.getResources().getColor(R.color.selected_text_color);
        // Only exact matches count, so blended edge pixels are missed; callers only test for more
        // than zero or exactly zero.
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == handle)
                    n++;
        return n;
    }

    @Test
    public void stickerTapsAddViewsWithMatchingTagsAndOneFingerMovesThem() {
        addSticker(0);
        addSticker(1);
        assertEquals(2, container.getChildCount());
        assertEquals(2, Utils.clgstickerviewsList.size());
        for (int i = 0; i < 2; i++) {
            ClgSingleFingerView v = (ClgSingleFingerView) container.getChildAt(i);
            assertSame(v, Utils.clgstickerviewsList.get(i).singlefview);
            // Each view's tag position equals its index in both the container and the list.
            assertEquals(i, ((ClgTagView) v.getTag()).pos);
        }
        // The sticker added last becomes the selected one.
        assertEquals(1, Utils.selectedPos);

        // Both lie at the centre, the second on top: a drag there moves the second one only.
        float cx = container.getWidth() / 2f, cy = container.getHeight() / 2f;
        // The top (second) sticker's colour at the centre, before anything moves.
        int before = draw(container).getPixel((int) cx, (int) cy);
        drag(cx, cy, -90, 0);
        Bitmap after = draw(container);
        // That colour is now 90 px to the left, and the centre shows something else, the first
        // sticker. This relies on the two stickers differing at their centres.
        assertEquals(before, after.getPixel((int) cx - 90, (int) cy));
        assertTrue(before != after.getPixel((int) cx, (int) cy));
        // Dragging the already selected sticker leaves the selection unchanged.
        assertEquals(1, Utils.selectedPos);

        // Touching the first one selects it; its handle shows, then the overlay is captured
        // (Save) with every handle hidden.
        drag(cx, cy, 0, 0);
        assertEquals(0, Utils.selectedPos);
        // While a sticker is selected, its handle colour shows in the drawn overlay.
        assertTrue(handlePixels(draw(container)) > 0);
        preview.findViewById(R.id.iv_next_done).performClick();
        // Save stores the captured overlay in final_last_bitmapoverlay; a count of 0 shows that no
        // handle was drawn into it.
        assertEquals(0, handlePixels(PreviewActivity.final_last_bitmapoverlay));
    }

    @Test
    public void textNeedsSomeTextThenBecomesAStickerOfTheTypedLayout() throws Exception {
        preview.findViewById(R.id.ibAddText).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View next = dialog.findViewById(R.id.iv_next);
        // A tap with the text field still empty.
        next.performClick();
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        // Empty text adds no sticker and keeps the dialog open so the user can type.
        assertEquals(0, container.getChildCount());
        assertTrue(dialog.isShowing());

        EditText ed = dialog.findViewById(R.id.edText);
        ed.setText("Hello");
        GridView fonts = dialog.findViewById(R.id.gridFont);
        // Chooses item 1 by position and id; no item view is needed for the grid's click listener.
        fonts.performItemClick(null, 1, 1);
        GridView colors = dialog.findViewById(R.id.gridTextColor);
        colors.performItemClick(null, 2, 2);
        GridView bgs = dialog.findViewById(R.id.gridTextBg);
        bgs.performItemClick(null, 7, 7);
        dialog.findViewById(R.id.txtShadow).performClick();
        ((SeekBar) dialog.findViewById(R.id.seekBarOpacity)).setProgress(128);
        idle();
        // Fetched before Next is tapped, because that tap closes the dialog.
        View shot = dialog.findViewById(R.id.ll_screenshort);
        next.performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, container.getChildCount());
        assertSame(container.getChildAt(0), Utils.clgstickerviewsList.get(0).singlefview);
        // The text bitmap is held in a private field, so it is read by reflection.
        Field f = PreviewActivity.class.getDeclaredField("bmap_text_new");
        f.setAccessible(true);
        Bitmap text = (Bitmap) f.get(preview);
        // The bitmap has the size of the ll_screenshort layout, so it is a capture of that layout.
        assertEquals(shot.getWidth(), text.getWidth());
        assertEquals(shot.getHeight(), text.getHeight());
        // The corner shows the chosen background (textcolorbgarray[7]) at the chosen opacity.
        int corner = text.getPixel(1, 1);
        int bg = PreviewActivity.fontBgColorArray[7];
        // A tolerance of 3 allows for rounding when the background is blended at partial alpha;
        // green alone stands for the colour.
        assertEquals(128, Color.alpha(corner), 3);
        assertEquals(Color.green(bg), Color.green(corner), 3);
    }
}

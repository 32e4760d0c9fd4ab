/*
 * Exercises the audio-picking screen OnlineAudioActivity_mm under Robolectric through ViewPager
 * tabs 0, 1 and 2: the device music list, the folder browser and the online catalogue. Real MP3
 * files are made by an external ffmpeg process. The online tab talks to a separate Java process
 * started from stubs/musicserver/MusicServer.java, which the app reaches because
 * ApiClient.BASE_URL is pointed at a free localhost port. Most tests end by taking the Intent the
 * activity started and checking that it targets MusicActivity with the chosen path in "mPath".
 * setUp empties the static product lists, and tearDown deletes the generated folders and the
 * online download cache.
 */
package com.jalvomex.phototovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalvomex.phototovideomaker.Activity_mm.MusicActivity;
import com.jalvomex.phototovideomaker.Activity_mm.OnlineAudioActivity_mm;
import com.jalvomex.phototovideomaker.Model_mm.Product;
import com.jalvomex.phototovideomaker.Utill_mm.FileUtils_mm;
import com.jalvomex.phototovideomaker.Utill_mm.Utils;
import com.jalvomex.phototovideomaker.music_mm.ApiClient;
import com.jalvomex.phototovideomaker.music_mm.FragmentFileSelectAudio;
import com.jalvomex.phototovideomaker.music_mm.FragmentOnlineMusic;
import com.jalvomex.phototovideomaker.music_mm.FragmentSelectAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(devicehost.DeviceRunner.class)
public class MusicChoiceTest {
    /**
     * Fixed folder on emulated external storage that holds the device-side test MP3s; tearDown
     * deletes it with everything in it.
     */
    private final File dir = new File("/storage/emulated/0/0music_h4");
    /**
     * Temp directory served by the stub server; only the online download test sets it, so tearDown
     * deletes it only when it is non-null.
     */
    private File served;
    /**
     * External server process; tearDown destroys it when a test started one.
     */
    private Process server;
    /**
     * Activity under test, set by open() or directly by a test; page() and picked() read it, so it
     * must be set before they are called.
     */
    private OnlineAudioActivity_mm act;

    @Before
    public void setUp() throws Exception {
        // Both product lists are static, so entries from an earlier test would otherwise carry
        // over into the size and row checks made here.
        Utils.mAllProduct.clear();
        Utils.mProduct.clear();
        point(freePort()); // nothing listens there until a test starts the server
    }

    @After
    public void tearDown() {
        if (server != null) server.destroy();
        // The download cache is shared by all tests, and the cancel test asserts its exact
        // contents.
        FileUtils_mm.deleteFile(dir);
        if (served != null) FileUtils_mm.deleteFile(served);
        FileUtils_mm.deleteFile(FileUtils_mm.TEMP_ONLINE_DIRECTORY);
    }

    /**
     * Binding port 0 lets the OS pick an unused port; closing the socket in the try block frees it
     * again so the stub server or the client can use that number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void point(int port) {
        ApiClient.BASE_URL = "http://localhost:" + port + "/";
        Utils.mOnlineMusicUrl = ApiClient.BASE_URL + "music/";
    }

    private static File mp3(File f, int seconds) throws Exception {
        // Creates the parent folders first so ffmpeg has a directory to write into.
        f.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=f=440:d=" + seconds, f.getPath()).inheritIO().start();
        // inheritIO sends ffmpeg errors to the test output; a non-zero exit, including a missing
        // tool, fails the test here.
        assertEquals(0, p.waitFor());
        return f;
    }

    /**
     * Runs the tasks already queued on the main looper without advancing its clock, so tasks
     * posted with a delay stay pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond gives non-null (background work may be going on). */
    private static <T> T await(Supplier<T> cond) throws Exception {
        // Up to 200 rounds with a 50 ms sleep each, about 10 seconds of real time for background
        // work before the timeout.
        for (int i = 0; i < 200; i++) {
            idle();
            T t = cond.get();
            // Boolean.FALSE counts as not done, so a condition such as size() == 3 works the same
            // way as one that returns a nullable object.
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private OnlineAudioActivity_mm open(int tab) {
        // setup() drives the activity through its lifecycle up to resumed; after the tab is
        // chosen, idle() lets the fragment pages attach.
        act = Robolectric.buildActivity(OnlineAudioActivity_mm.class).setup().visible().get();
        ((ViewPager) act.findViewById(R.id.viewPager)).setCurrentItem(tab);
        idle();
        return act;
    }

    /**
     * Returns the view of the first attached fragment of the given class; fails with the class
     * name if none is attached.
     */
    private <T extends Fragment> View page(Class<T> c) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f.getView();
        }
        throw new AssertionError(c.getName());
    }

    /** Every row of the list, scrolled into view: its view holder's item view. */
    private static List<View> rows(RecyclerView rv) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition only returns holders that are laid out, so each
            // position is scrolled into view and the looper idled first; without this, rows beyond
            // the screen would be null.
            rv.scrollToPosition(i);
            idle();
            out.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    /**
     * Matches the whole text of the given TextView exactly; the first matching row wins.
     */
    private static View row(RecyclerView rv, int textId, String text) {
        for (View v : rows(rv)) {
            if (text.equals(((TextView) v.findViewById(textId)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Texts come back in adapter order, so assertions on them also check the ordering.
     */
    private static List<String> texts(RecyclerView rv, int textId) {
        List<String> out = new ArrayList<>();
        for (View v : rows(rv)) out.add(((TextView) v.findViewById(textId)).getText().toString());
        return out;
    }

    private String picked() {
        // getNextStartedActivity removes the Intent from the shadow's record, so each call sees
        // the next start; with nothing started the result is null and this method fails.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("mPath");
    }

    @Test
    public void musicTabListsDeviceMp3WithDurationAndOpensIt() throws Exception {
        // A 3-second tone, which the list is expected to label "( 00:03 )".
        File f = mp3(new File(dir, "tone3s.mp3"), 3);
        open(0);
        RecyclerView rv = page(FragmentSelectAudio.class).findViewById(R.id.gridview);
        // The list's adapter is set in the background, so this waits until it exists before rows
        // are read.
        await(() -> rv.getAdapter());
        View r = row(rv, R.id.tv_musicname, "tone3s.mp3");
        assertEquals("( 00:03 )", ((TextView) r.findViewById(R.id.tv_musicduaration)).getText().toString());
        // The click goes to the ll_click view inside the row, not to the row view itself.
        r.findViewById(R.id.ll_click).performClick();
        assertEquals(f.getAbsolutePath(), picked());
    }

    @Test
    public void fileManagerOpensFolderAndMp3() throws Exception {
        // The folder gets one folder, one MP3 and one text file; the expected listing has only the
        // folder and the MP3, in that order.
        File f = mp3(new File(dir, "b.mp3"), 1);
        new File(dir, "a_folder").mkdirs();
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
        open(1);
        View page = page(FragmentFileSelectAudio.class);
        RecyclerView list = page.findViewById(R.id.mlist);
        // The browser starts at its root list, where the test folder appears by name.
        row(list, R.id.txt_name_folderr, dir.getName()).performClick();
        assertEquals(List.of("a_folder", "b.mp3"), texts(list, R.id.txt_name_folderr));
        // The breadcrumb list shows "root" followed by each opened folder.
        assertEquals(List.of("root", dir.getName()), texts(page.findViewById(R.id.ll_listview_top), R.id.tv_top));
        row(list, R.id.txt_name_folderr, "b.mp3").performClick();
        // dir is an absolute path, so getPath() here gives the same string as getAbsolutePath().
        assertEquals(f.getPath(), picked());
    }

    @Test
    public void fileManagerBackGoesUpThenClosesAtRootAndCrumbsJump() throws Exception {
        // mkdirs builds both levels, giving dir/sub/deeper to walk down.
        new File(dir, "sub/deeper").mkdirs();
        open(1);
        View page = page(FragmentFileSelectAudio.class);
        RecyclerView list = page.findViewById(R.id.mlist);
        RecyclerView crumbs = page.findViewById(R.id.ll_listview_top);
        row(list, R.id.txt_name_folderr, dir.getName()).performClick();
        row(list, R.id.txt_name_folderr, "sub").performClick();
        row(list, R.id.txt_name_folderr, "deeper").performClick();
        // From inside deeper, tapping the crumb for dir jumps two levels up, so the list shows
        // dir's only child, sub.
        row(crumbs, R.id.tv_top, dir.getName()).findViewById(R.id.tv_top).performClick(); // 2 up
        assertEquals(List.of("sub"), texts(list, R.id.txt_name_folderr));
        row(list, R.id.txt_name_folderr, "sub").performClick();
        act.onBackPressed();                                        // up one
        // Going up from sub lands back in dir, whose only entry is sub.
        assertEquals(List.of("sub"), texts(list, R.id.txt_name_folderr));
        act.onBackPressed();                                        // up to the root
        assertEquals(List.of("root"), texts(crumbs, R.id.tv_top));
        // Back at the root list must not finish the activity; only the following back press does.
        assertFalse(act.isFinishing());
        act.onBackPressed();                                        // out at the root
        assertTrue(act.isFinishing());
    }

    @Test
    public void onlineTabFiltersByUidDownloadsReopensCachedAndCancels() throws Exception {
        // Tracks are stored in folders 1 and 3, three files in all, which matches the wait for
        // three products below.
        File root = served = Files.createTempDirectory("h4music").toFile();
        mp3(new File(root, "1/one.mp3"), 1);
        File a = mp3(new File(root, "3/three_a.mp3"), 2);
        mp3(new File(root, "3/three_b.mp3"), 2);
        int port = freePort();
        point(port);
        // Starts the stub with the java launcher of the running JVM in single-file source mode,
        // passing the folder to serve and the port.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/musicserver/MusicServer.java", root.getPath(), "" + port).inheritIO().start();
        // A failed connect returns null, so the wait keeps polling until the server accepts a
        // connection.
        await(() -> {
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return null;
            }
        });
        open(2);
        // The catalogue fetch fills mAllProduct in the background; all three served tracks must
        // arrive before a category is chosen.
        await(() -> Utils.mAllProduct.size() == 3);
        View page = page(FragmentOnlineMusic.class);
        RecyclerView rv = page.findViewById(R.id.music_rec_view);
        page.findViewById(R.id.ll_romantic).performClick();         // category 3
        // Advances the looper clock 3 seconds so the delayed display of the category's rows runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the two tracks from folder 3 are listed; the one in folder 1 is filtered out.
        assertEquals(List.of("three_a.mp3", "three_b.mp3"), texts(rv, R.id.txt_music_name));

        // The download is expected under the online cache folder, keeping the track's file name.
        File cached = new File(FileUtils_mm.TEMP_ONLINE_DIRECTORY, "three_a.mp3");
        rows(rv).get(0).performClick();
        Dialog dl = ShadowDialog.getLatestDialog();
        assertTrue(dl.isShowing());
        // The download runs in the background; the picked Intent appears only once it completes
        // and the dialog is closed.
        Intent done = await(() -> shadowOf(act).getNextStartedActivity());
        assertEquals(cached.getAbsolutePath(), done.getStringExtra("mPath"));
        assertFalse(dl.isShowing());
        // Equal lengths show the whole file was copied from the server.
        assertEquals(a.length(), cached.length());

        rows(rv).get(0).performClick();                             // cached: no new download
        assertEquals(cached.getAbsolutePath(), picked());
        // No new dialog was created, so the cached file was used without downloading again.
        assertSame(dl, ShadowDialog.getLatestDialog());

        rows(rv).get(1).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        // Cancels the second track's download through the dialog's cancel view.
        d2.findViewById(R.id.tvDialogCancel).performClick();
        assertFalse(d2.isShowing());
        // One second of real time gives any background download a chance to finish before the
        // check that nothing was started.
        Thread.sleep(1000);
        idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        // The cache holds only the first track, so the cancelled download left no file behind.
        assertEquals(List.of("three_a.mp3"), List.of(FileUtils_mm.TEMP_ONLINE_DIRECTORY.list()));
    }

    @Test
    public void onlineTabWithServerDownShowsNoData() throws Exception {
        // No server was started, so requests go to the unused port from setUp; the sleep gives the
        // failing request time to return.
        open(2);
        Thread.sleep(500);
        idle();
        View page = page(FragmentOnlineMusic.class);
        page.findViewById(R.id.ll_love).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(0, Utils.mAllProduct.size());
        // The screen is still in place after the failed fetch.
        assertNotNull(act.findViewById(R.id.viewPager));
    }

    @Test
    public void recreatedScreenStillOpensTappedMp3InMusicAndFileTabs() throws Exception {
        File f = mp3(new File(dir, "r.mp3"), 1);
        // Recreating the activity through the controller rebuilds its fragments the way the system
        // does after a configuration change.
        ActivityController<OnlineAudioActivity_mm> c = Robolectric.buildActivity(OnlineAudioActivity_mm.class).setup().visible();
        act = c.recreate().get();                                   // fragments come back bare
        idle();
        RecyclerView rv = page(FragmentSelectAudio.class).findViewById(R.id.gridview);
        await(() -> rv.getAdapter());
        row(rv, R.id.tv_musicname, "r.mp3").findViewById(R.id.ll_click).performClick();
        assertEquals(f.getAbsolutePath(), picked());
        RecyclerView list = page(FragmentFileSelectAudio.class).findViewById(R.id.mlist);
        row(list, R.id.txt_name_folderr, dir.getName()).performClick();
        row(list, R.id.txt_name_folderr, "r.mp3").performClick();
        assertEquals(f.getPath(), picked());
        ((ViewPager) act.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The back press goes to the file tab, which was selected just above.
        act.onBackPressed();                                        // up to the root, shown
        assertEquals(List.of("root"), texts(page(FragmentFileSelectAudio.class).findViewById(R.id.ll_listview_top), R.id.tv_top));
    }

    @Test
    public void leavingOnlineTabRightAfterATapStopsItsTimer() throws Exception {
        // One product with uid 2 is seeded so category 2 has a song to show once the delay runs
        // out.
        Product p = new Product();
        p.setUid("2");
        p.setMp3file("two.mp3");
        Utils.mAllProduct.add(p);
        ActivityController<OnlineAudioActivity_mm> c = Robolectric.buildActivity(OnlineAudioActivity_mm.class).setup().visible();
        act = c.get();
        ((ViewPager) act.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        View page = page(FragmentOnlineMusic.class);
        page.findViewById(R.id.ll_love).performClick();             // category 2, shown in 3 s
        // Tapping a category shows a dialog while the rows wait to appear.
        Dialog d = ShadowDialog.getLatestDialog();
        // The activity is torn down before the 3 seconds pass; its dialog must be closed and the
        // pending display must not fill the list afterwards.
        c.pause().stop().destroy();
        assertFalse(d.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The list never got an adapter, so the delayed task did not run after destroy.
        assertNull(((RecyclerView) page.findViewById(R.id.music_rec_view)).getAdapter());
    }

    @Test
    public void onlineCategoryWithNoSongsDropsTheRowsShownBefore() throws Exception {
        // The same product goes into both lists, so the online tab shows it as soon as it opens.
        Product p = new Product();
        p.setUid("1");
        p.setMp3file("one.mp3");
        Utils.mAllProduct.add(p);
        Utils.mProduct.add(p);
        open(2);
        View page = page(FragmentOnlineMusic.class);
        RecyclerView rv = page.findViewById(R.id.music_rec_view);
        assertEquals(List.of("one.mp3"), texts(rv, R.id.txt_music_name));
        page.findViewById(R.id.ll_love).performClick();             // category 2: no songs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_data).getVisibility());
        // Besides the no-data label, the rows shown for the earlier category must be removed from
        // the list.
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void aTrackLeftEmptyByAnUnfinishedDownloadIsDownloadedAgain() throws Exception {
        open(2);
        // A zero-length file at the cache path stands for a download that stopped midway.
        File left = new File(FileUtils_mm.TEMP_ONLINE_DIRECTORY, "one.mp3");
        left.getParentFile().mkdirs();
        assertTrue(left.createNewFile());
        // onclick3 gets the track URL, position 0 and the file name directly, without a row tap.
        act.onclick3(Utils.mOnlineMusicUrl + "one.mp3", 0, "one.mp3");
        // Nothing is started and a download dialog appears, so the empty file is not treated as a
        // cached track.
        assertNull(shadowOf(act).getNextStartedActivity());
        Dialog dl = ShadowDialog.getLatestDialog();
        assertTrue(dl.isShowing());
        // Cancels the new download so it does not outlive the test.
        dl.findViewById(R.id.tvDialogCancel).performClick();
    }
}

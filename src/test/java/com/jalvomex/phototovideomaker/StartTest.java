/*
 * Three device-side tests of app start-up. The launcher activity, found from the package's launch
 * intent, must send its Create Video button to GalleryActivity_mm. The rate-us dialog from
 * Clickapp must wait until MyApplican_mm records a made video, then stop for good after two OK
 * taps, even in a fresh application instance. The interstitial ad load started by
 * MainActivity_mvod must retry once and then stop. The tests drive static state in Clickapp and
 * MyApplican_mm directly, through its setters and fields.
 */
package com.jalvomex.phototovideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.ads.InterstitialAd;
import com.jalvomex.phototovideomaker.Activity_mm.GalleryActivity_mm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.Set;

@RunWith(devicehost.DeviceRunner.class)
public class StartTest {

    @Test
    public void launcherOpensGalleryThroughItsButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the package's launch intent, so this follows whatever
        // activity the manifest declares instead of naming a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        Button create = launcher.findViewById(R.id.btn_create);
        assertEquals("Create Video", create.getText().toString());
        create.performClick();

        // The click only records the intent here; getNextStartedActivity returns it without
        // starting the gallery.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GalleryActivity_mm.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rateUsWaitsForAVideoAndStopsAfterOkTwiceForGood() {
        Activity activity = Robolectric.buildActivity(MainActivity_mvod.class).setup().get();
        Clickapp.showrateUsdialog(activity);
        // A null latest dialog shows the call returned without building any dialog while no video
        // is marked as made.
        assertNull("no video made yet", ShadowAlertDialog.getLatestAlertDialog());

        MyApplican_mm.setmadeonce(true);
        // The first OK must leave getchecktwo false and the second must set it: for ok = 1 the
        // assertion expects false, for ok = 2 it expects true.
        for (int ok = 1; ok <= 2; ok++) {
            Clickapp.showrateUsdialog(activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the click posted to the main looper before the flag is read.
            ShadowLooper.idleMainLooper();
            assertEquals(ok == 2, MyApplican_mm.getchecktwo());
        }
        assertTrue(MyApplican_mm.getcheck());

        // The app starts again: a new application instance reads the flags back.
        MyApplican_mm restarted = new MyApplican_mm();
        // The new instance needs a base context before onCreate, as Android gives one through
        // attach; it gets the running application's context, so it reaches the same stored data.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        assertTrue(MyApplican_mm.getmadeonce() && MyApplican_mm.getchecktwo());
        Clickapp.showrateUsdialog(activity);
        // Only the two earlier dialogs were ever shown, so this third call showed nothing.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interstitialLoadStopsAfterItsOneRetry() {
        // Set before create so the activity's first load may retry once.
        Clickapp.retryAdmobLoad = true;
        Robolectric.buildActivity(MainActivity_mvod.class).create();
        // Collects distinct ad objects: the test expects each load to create a new InterstitialAd,
        // so the set's size counts the loads.
        Set<InterstitialAd> loads = new HashSet<>();
        loads.add(Clickapp.inter_admob);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The cap of 20 tasks makes an endless retry chain fail the idle assertion instead of
        // hanging the test.
        for (int task = 0; task < 20 && !main.isIdle(); task++) {
            main.runOneTask();
            loads.add(Clickapp.inter_admob);
        }
        assertTrue("loading stops", main.isIdle());
        assertEquals("the first load and one retry", 2, loads.size());
        assertFalse(Clickapp.retryAdmobLoad);
    }
}

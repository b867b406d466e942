/*
 * Robolectric tests for the app's entry screen. Each test reaches AgeActivity through the
 * package's launch intent, so they also check which activity the manifest makes the launcher, then
 * inspect its views or click its age rows. The InterstitialAd used here loads only when the main
 * looper runs, so a test can click a row once with no ad loaded and once with one loaded, and see
 * ResultActivity started both times.
 */
package com.belrilin.bloodpressure.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeActivityTest {
    /**
     * The four age rows; every check below is repeated for each of them.
     */
    private static final int[] ROWS = {R.id.txt_18, R.id.txt_27, R.id.txt_30, R.id.txt_40};

    /** Starts the launcher's activity up to onResume, before the main looper has run its posts. */
    private static AgeActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(AgeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(AgeActivity.class, launcher).create().start().resume().get();
    }

    private static void assertOpensResult(AgeActivity activity) {
        // getNextStartedActivity takes the oldest start not yet checked off the queue, so each
        // call here sees the start caused by the click just before it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void launcherOpensAgePickerWithItsRowsUpArrowAndBanner() {
        AgeActivity activity = launch();
        // The up arrow is on only if the DISPLAY_HOME_AS_UP bit is set among the action bar's
        // display options.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        for (int row : ROWS) {
            TextView view = activity.findViewById(row);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertFalse(view.getText().toString().isEmpty());
        }
        assertTrue(activity.findViewById(R.id.adView) instanceof NativeExpressAdView);
    }

    @Test
    public void eachRowOpensResultBeforeAndAfterTheInterstitialLoads() {
        for (int row : ROWS) {
            // A fresh activity for each row, so the ad starts unloaded and no start from the
            // previous row is left in the queue.
            AgeActivity activity = launch();
            assertFalse(activity.interstitialAd.isLoaded());
            activity.findViewById(row).performClick();
            assertOpensResult(activity);

            // Running the looper runs the posted load, so the ad now reads as loaded.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.interstitialAd.isLoaded());
            activity.findViewById(row).performClick();
            assertOpensResult(activity);
            // show clears the loaded flag, and any new load only lands when the looper next runs,
            // so the ad reads as unloaded right after the second click.
            assertFalse(activity.interstitialAd.isLoaded());
        }
    }
}

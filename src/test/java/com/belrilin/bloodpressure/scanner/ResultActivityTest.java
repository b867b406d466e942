/*
 * Robolectric tests that drive ResultActivity's scanner view with raw touch events and check its
 * readouts, messages, sounds, vibration, animation, ad and the ShareActivity it starts. Each test
 * gets a freshly set-up activity from open(). Time moves only when a test moves the main looper's
 * clock, so hold() plays the part of a thumb resting on the scanner. The tests read the activity's
 * package-visible fields (players, ad, animation, flags) directly.
 */
package com.belrilin.bloodpressure.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private ResultActivity activity;
    private View scanner;

    @Before
    public void open() {
        // Every data source gets a 200 ms length and no preparation delay, so the shadow players
        // can be started at once and their state checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // setup() takes the activity through create, start, resume and becoming visible, as
        // opening the screen would.
        activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        scanner = activity.findViewById(R.id.scanner);
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        // A bare event at (0, 0) whose down time equals its event time is enough, since the tests
        // only vary the action.
        scanner.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /**
     * Lets ms pass with the thumb down. The running counter re-posts itself with no delay, so
     * idle() would never return: due tasks run one at a time, a few each millisecond.
     */
    private static void hold(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        // Every eighth pass moves the clock 1 ms even when tasks are due, so a task that keeps
        // re-posting cannot freeze time; with a task always due, 3100 ms takes 24800 passes, 7
        // tasks and one tick per millisecond.
        for (int run = 1; SystemClock.uptimeMillis() < end; run++) {
            // When nothing is due the clock moves too, which is what brings delayed posts into
            // range.
            if (looper.isIdle() || run % 8 == 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            } else {
                looper.runOneTask();
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Vibrator.class));
    }

    private static boolean playing(MediaPlayer player) {
        return shadowOf(player).getState() == State.STARTED;
    }

    private int background(int id) {
        // The shadow keeps the resource id a drawable was inflated from, so backgrounds are
        // compared against R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void fullHoldShowsReadingsInOneBandAndHandsThemToShare() {
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(playing(activity.mpstart) && playing(activity.mptick));
        assertTrue(vibrator().isVibrating());
        // The shadow records the length given to the last vibrate call.
        assertEquals(2500, vibrator().getMilliseconds());
        assertEquals(activity.getString(R.string.tag2), text(R.id.txt_scannermsg));
        assertTrue(((AnimationDrawable) activity.fmmoving.getBackground()).isRunning());

        // 3100 ms is long enough for the scan to end, while the 1500 ms hold in the next test ends
        // before it.
        hold(3100);
        int sys = Integer.parseInt(text(R.id.systolic));
        int dys = Integer.parseInt(text(R.id.dysystolic));
        int puls = Integer.parseInt(text(R.id.puls));
        // The bands do not overlap and all three values must lie in the same one: 121/81 with
        // pulse 75 sits at the low edge of the third band, while a systolic of 120 or a diastolic
        // of 60 fits none.
        boolean band1 = sys >= 70 && sys <= 89 && dys >= 40 && dys <= 59 && puls >= 45 && puls <= 59;
        boolean band2 = sys >= 71 && sys <= 119 && dys >= 61 && dys <= 79 && puls >= 61 && puls <= 74;
        boolean band3 = sys >= 121 && sys <= 189 && dys >= 81 && dys <= 99 && puls >= 75 && puls <= 84;
        // The failure message shows the reading, since the test accepts any of the three bands.
        assertTrue(sys + "/" + dys + " " + puls, band1 || band2 || band3);
        assertEquals(activity.getString(R.string.tag3), text(R.id.txt_scannermsg));
        assertEquals(R.drawable.h8, shadowOf(activity.fmmoving.getBackground()).getCreatedFromResId());
        assertTrue(playing(activity.mpfinish));

        // The scan's end started ShareActivity, handing on each reading as the same string its
        // readout shows.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(String.valueOf(sys), share.getStringExtra("sys"));
        assertEquals(String.valueOf(dys), share.getStringExtra("dys"));
        assertEquals(String.valueOf(puls), share.getStringExtra("puls"));
        // hold ran the posted load, so the ad was loaded during the scan; only show clears it
        // again, so false here means show was called.
        assertFalse("the loaded interstitial was shown", activity.interstitialAd.isLoaded());

        touch(MotionEvent.ACTION_UP);
        assertFalse(scanner.isEnabled());
        // idleFor advances the clock and runs what falls due, so the scanner is enabled again
        // within 1000 ms of the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(scanner.isEnabled());
    }

    @Test
    public void earlyReleaseResetsReadoutsAndRestartsTheBlink() {
        touch(MotionEvent.ACTION_DOWN);
        hold(1500);
        touch(MotionEvent.ACTION_UP);
        // An early release puts every readout back to 00.
        for (int id : new int[] {R.id.systolic, R.id.dysystolic, R.id.puls}) {
            assertEquals("00", text(id));
        }
        assertEquals(activity.getString(R.string.tag1), text(R.id.txt_scannermsg));
        assertTrue(playing(activity.mpend));
        // startAnimation and Animation.start set the start time to START_ON_FIRST_FRAME, so
        // equality shows animBlink was started again and has not yet drawn its first frame.
        assertEquals(Animation.START_ON_FIRST_FRAME, activity.animBlink.getStartTime());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Five seconds later the readout still shows 00, so nothing posted before the release goes
        // on to finish the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("00", text(R.id.systolic));
    }

    @Test
    public void heldThumbShowsARunningNumberBelowAHundred() {
        touch(MotionEvent.ACTION_DOWN);
        hold(1234);
        String shown = text(R.id.systolic);
        // The readouts show updatedTime modulo 100 with no padding: an updatedTime of 1234 shows
        // 34, and one of 1205 would show 5.
        assertEquals(String.valueOf(activity.updatedTime % 100), shown);
        // Only a lower bound is checked, leaving room for the last update to fall somewhat before
        // the end of the hold.
        assertTrue(activity.updatedTime >= 1200);
        assertEquals(shown, text(R.id.dysystolic));
        assertEquals(shown, text(R.id.puls));
        touch(MotionEvent.ACTION_UP);
    }

    @Test
    public void soundButtonSwitchesSoundOffAndOn() {
        // From the start state a click turns sound off, and the button then carries btn_soundon.
        activity.findViewById(R.id.sound1).performClick();
        assertEquals(R.drawable.btn_soundon, background(R.id.sound1));
        touch(MotionEvent.ACTION_DOWN);
        assertFalse(playing(activity.mpstart) || playing(activity.mptick));
        hold(3100);
        // Sound stays off through a full scan, so the finishing sound is not played either.
        assertFalse(playing(activity.mpfinish));
        touch(MotionEvent.ACTION_UP);

        activity.findViewById(R.id.sound1).performClick();
        assertEquals(R.drawable.btn_soundoff, background(R.id.sound1));
        // The second click restores btn_soundoff and sets soundchecker back to true.
        assertTrue(activity.soundchecker);
    }

    @Test
    public void vibrationButtonSwitchesVibrationOffAndOn() {
        // Vibration toggles the same way: one click turns it off and shows btn_vibon, the next
        // turns it back on with btn_viboff.
        activity.findViewById(R.id.vib1).performClick();
        assertEquals(R.drawable.btn_vibon, background(R.id.vib1));
        touch(MotionEvent.ACTION_DOWN);
        assertFalse(vibrator().isVibrating());
        touch(MotionEvent.ACTION_UP);

        activity.findViewById(R.id.vib1).performClick();
        assertEquals(R.drawable.btn_viboff, background(R.id.vib1));
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(vibrator().isVibrating());
        touch(MotionEvent.ACTION_UP);
    }

    @Test
    public void backAndDestroyStopThePlayersAndUpReturnsToAgePicker() {
        // Back leaves the players stopped, while destroying a second activity releases its
        // players, which puts them in the END state.
        activity.onBackPressed();
        ResultActivity destroyed = Robolectric.buildActivity(ResultActivity.class).setup().destroy().get();
        for (ResultActivity left : new ResultActivity[] {activity, destroyed}) {
            for (MediaPlayer player : new MediaPlayer[] {left.mpstart, left.mptick, left.mpend, left.mpfinish}) {
                assertEquals(left == activity ? State.STOPPED : State.END, shadowOf(player).getState());
            }
        }

        ResultActivity up = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // clickMenuItem reports whether the activity handled the home item.
        assertTrue(shadowOf(up).clickMenuItem(android.R.id.home));
        // Robolectric does not carry out navigateUpTo; the up arrow's target is what it is given.
        assertEquals(AgeActivity.class.getName(), up.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void storagePermissionIsAskedForAndADenialIsRecorded() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric denies dangerous permissions until they are granted, so the check fails and
        // a request is recorded.
        assertFalse(activity.isStoragePermissionGranted());
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Request code 1 with a denial: before follows shouldShowRequestPermissionRationale, false
        // while the system would give no rationale and true once it would.
        activity.onRequestPermissionsResult(1, permissions, denied);
        assertFalse(activity.before);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        activity.onRequestPermissionsResult(1, permissions, denied);
        assertTrue(activity.before);

        // A new activity is built after the grant; it reports the permission as granted and still
        // records a request for it, as the last assertion pins down.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        ResultActivity granted = Robolectric.buildActivity(ResultActivity.class).setup().get();
        assertTrue(granted.isStoragePermissionGranted());
        assertEquals(permissions[0], shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void imageGoesIntoTheSharedImageStore() {
        // Robolectric's resolver numbers inserts from 1, so the first image insert yields this
        // Uri.
        Uri stored = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Writes opened on that Uri land in the byte buffer, so the test can see the bitmap was
        // written.
        shadowOf(activity.getContentResolver()).registerOutputStream(stored, jpeg);
        assertEquals(stored, activity.getImageUri(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // The first recorded insert holds the row getImageUri added to the image store; its
        // display name is Title.
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Title", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(jpeg.size() > 0);
    }
}

/*
 * Runs a press-and-hold scan on the scanner image. While it is held, sounds, vibration, a frame
 * animation and a moving-line animation play, and a main-thread runnable keeps rewriting three
 * number fields with a running counter. A 2.5-second CountDownTimer sets longclicked. When an
 * animation ends with that flag set, onAnimationEnd picks one of three random value bands, shows
 * the numbers, starts ShareActivity with them as extras, and shows an interstitial if one is
 * loaded. Otherwise the fields reset to "00". The touch listener, runnable, timer and animation
 * callbacks all share state through plain fields on the main thread.
 */
package com.belrilin.bloodpressure.scanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class ResultActivity extends AppCompatActivity implements Animation.AnimationListener {
    TextView sys, dsys, hrate, message;
    Typeface lightTypeface, digitalTypeface;
    ImageView line, scan, fmmoving;
    Animation animMove, animBlink;
    /**
     * band is the random band 1 to 3 chosen in onAnimationEnd. ds, ss and pr hold the diastolic,
     * systolic and pulse numbers drawn from that band.
     */
    int band, ds, ss, pr;
    String diastolicText, systolicText, pulseText;
    MediaPlayer mpstart, mpend, mpfinish, mptick;
    MediaPlayer mpbtn;
    /**
     * These are boxed Booleans read with == true, so they must be non-null before any listener
     * fires. vibchecker gets its value here, and soundchecker gets its value in onCreate.
     */
    Boolean soundchecker;
    Boolean vibchecker = true;
    CountDownTimer timer;
    RelativeLayout mRootLayout;
    Button btn_sound, btn_vibration;
    Vibrator vibrat;
    Boolean thumb_checker;
    private boolean isBlinking = true;
    public Random ran;
    String dr;
    int count = 0, num;
    Boolean before;
    String sr;
    Double cel;

    AnimationDrawable frameAnimation;
    String plr;
    private String TAG;
    /**
     * This field is separate from AgeActivity.interstitialAd. This screen loads and shows
     * its own ad.
     */
    public InterstitialAd interstitialAd;

    /**
     * startTime is the uptime at the latest press, and timeInMilliseconds is the time elapsed
     * since that press. timeSwapBuff adds up earlier elapsed times and is never reset, so
     * updatedTime keeps growing across presses.
     */
    private long startTime = 0L;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Becomes true only when the hold timer finishes. Both the release handler and onAnimationEnd
     * read it to choose between the long-hold path and the early-release path.
     */
    private boolean longclicked = false;

    TransitionDrawable transition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialization();
        InterstitialAdmob_Load();

        lightTypeface = Typeface.createFromAsset(getAssets(),
                "robotoconlight.ttf");
        digitalTypeface = Typeface.createFromAsset(getAssets(),
                "digitals.TTF");
        sys.setTypeface(digitalTypeface);

        dsys.setTypeface(digitalTypeface);
        hrate.setTypeface(digitalTypeface);
        // Set before any listener is attached, so the first press compares a real value and never
        // unboxes null.
        soundchecker = true;
        animMove = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        // animBlink also registers this activity below, so onAnimationEnd runs when either the
        // moving line or the blink finishes.
        animMove.setAnimationListener(this);

        vibrat = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mpstart = MediaPlayer.create(getApplicationContext(), R.raw.begin);
        mptick = MediaPlayer.create(getApplicationContext(), R.raw.tick);
        mpend = MediaPlayer.create(getApplicationContext(), R.raw.end);
        mpfinish = MediaPlayer.create(getApplicationContext(), R.raw.finish);

                // isBlinking starts true and is cleared here, so onCreate starts the blink exactly
                // once. Later blinks are restarted by an early release.
                if (isBlinking) {
                    animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                    animBlink.setAnimationListener(this);
                    scan.startAnimation(animBlink);
                    isBlinking = false;
                }

                // Each click flips soundchecker and swaps the button background. The new value
                // only takes effect at the next press or animation end, where it is read.
                btn_sound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (soundchecker == true) {
                            btn_sound.setBackgroundResource(R.drawable.btn_soundon);
                            soundchecker = false;
                        } else if (soundchecker == false) {
                            btn_sound.setBackgroundResource(R.drawable.btn_soundoff);
                            soundchecker = true;
                        }

                    }
                });

                // Same toggle pattern for vibration. The touch handler reads vibchecker on
                // ACTION_DOWN to choose between vibrating and cancelling.
                btn_vibration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vibchecker == true) {
                            btn_vibration.setBackgroundResource(R.drawable.btn_vibon);
                            vibchecker = false;
                        } else if (vibchecker == false) {
                            btn_vibration.setBackgroundResource(R.drawable.btn_viboff);
                            vibchecker = true;
                        }

                    }
                });

                scan.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            // Everything for a hold starts here: the timer, the line animation,
                            // the message, the sound and vibration, the counter runnable and the
                            // frame animation.
                            case MotionEvent.ACTION_DOWN:
                                // marks the press as a long press once the timer runs out
                                timer = new CountDownTimer(2500, 3000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Restarting keeps the timer cycling every 2.5 s until
                                        // ACTION_UP cancels it. For example, on a 6 s hold
                                        // onFinish runs at 2.5 s and 5.0 s, and longclicked stays
                                        // true throughout.
                                        timer.start();
                                        longclicked = true;
                                    }
                                };
                                timer.start();
                                line.startAnimation(animMove);

                                message.setText(getResources().getString(R.string.tag2));
                                fmmoving.setBackgroundResource(R.drawable.f1);

                                // With sound off, the players are paused rather than skipped, so a
                                // clip already playing stops.
                                if (soundchecker == true) {
                                    mpstart.start();
                                    mptick.start();
                                } else {
                                    mpstart.pause();
                                    mptick.pause();
                                }

                                if (vibchecker == true) {
                                    // The 2500 ms vibration lasts as long as the hold timer, and
                                    // release cancels it early.
                                    vibrat.vibrate(2500);
                                } else {
                                    vibrat.cancel();
                                }
                                // startTime must be set before the runnable is posted, because its
                                // first run subtracts it. A delay of 0 runs the runnable on the
                                // next pass of the main loop.
                                startTime = SystemClock.uptimeMillis();
                                customHandler.postDelayed(updateTimerThread, 0);

                                start_radioanimation();
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            // Cancel is handled like lift-off, so an interrupted gesture still
                            // stops the animation, timer, sound and vibration.
                            case MotionEvent.ACTION_UP:


                                line.clearAnimation();
                                stop_radioanimation();
                                thumb_checker = true;
                                // The elapsed time for this press is added into timeSwapBuff
                                // before the runnable is removed, so the next press continues
                                // counting from the current total.
                                timeSwapBuff += timeInMilliseconds;
                                customHandler.removeCallbacks(updateTimerThread);
                                vibrat.cancel();
                                mptick.pause();
                                timer.cancel();

                                // After a completed hold, longclicked is cleared for the next
                                // press. The scanner is disabled for 1000 ms so an immediate
                                // re-press cannot start a new scan.
                                if (longclicked == true) {
                                    longclicked = false;
                                    scan.setEnabled(false);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scan.setEnabled(true);
                                        }

                                    }, 1000);


                                } else {
                                    // After an early release, the blink restarts and the message
                                    // and fields return to the idle state.
                                    scan.startAnimation(animBlink);

                                    thumb_checker = false;
                                    message.setText(getResources().getString(R.string.tag1));
                                    timeSwapBuff += timeInMilliseconds;
                                    customHandler.removeCallbacks(updateTimerThread);
                                    sys.setText("00");
                                    dsys.setText("00");
                                    hrate.setText("00");
                                }
                                break;
                        }
                        // Returning true from ACTION_DOWN is what makes the view deliver the
                        // matching ACTION_UP or ACTION_CANCEL to this listener.
                        return true;

                    }
                });
                scan.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

    }


    public void initialization() {
        sys = findViewById(R.id.systolic);
        dsys = findViewById(R.id.dysystolic);
        hrate = findViewById(R.id.puls);
        message = findViewById(R.id.txt_scannermsg);
        line = findViewById(R.id.line);
        scan = findViewById(R.id.scanner);
        fmmoving = findViewById(R.id.temper);
        btn_sound = findViewById(R.id.sound1);
        btn_vibration = findViewById(R.id.vib1);

        sys.setText("00");
        dsys.setText("00");
        hrate.setText("00");
        message.setText(getResources().getString(R.string.tag0));
        mRootLayout = findViewById(R.id.mRootLayout);

    }


/**
 * Created while the activity is constructed on the main thread, so posted runnables run on the UI
 * thread and may touch views.
 */
public Handler customHandler = new Handler();

    /**
     * Each run recomputes the total held time and writes updatedTime % 100 into all three fields.
     * For example, updatedTime 12345 gives 45 in each field. It reposts itself with no delay, so
     * it repeats on every loop pass until removeCallbacks is called.
     */
    private Runnable updateTimerThread = new Runnable() {

        @Override
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            int milliseconds = (int) (updatedTime % 100);
            sys.setText("" + milliseconds);

            dsys.setText("" + milliseconds);
            hrate.setText("" + milliseconds);

            customHandler.postDelayed(this, 0);
        }

    };


    /**
     * The cast requires fmanmater to be an animation-list drawable. The frames start from the
     * drawable that was just set.
     */
    public void start_radioanimation() {
        fmmoving.setBackgroundResource(R.drawable.fmanmater);

        AnimationDrawable anim = (AnimationDrawable) fmmoving.getBackground();
        anim.start();


    }

    /**
     * The animation drawable is set again so the cast gets an AnimationDrawable to stop, then the
     * static h1 background replaces it.
     */
    public void stop_radioanimation() {
        fmmoving.setBackgroundResource(R.drawable.fmanmater);

        AnimationDrawable anim = (AnimationDrawable) fmmoving.getBackground();
        anim.stop();
        fmmoving.setBackgroundResource(R.drawable.h1);
    }

    /**
     * Stops playback before leaving, so sounds do not carry on while the activity finishes.
     * onDestroy stops the players again and releases them.
     */
    @Override
    public void onBackPressed() {
        mptick.stop();
        mpfinish.stop();
        mpstart.stop();
        mpend.stop();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        mptick.stop();
        mpfinish.stop();
        mpstart.stop();
        mpend.stop();
        // Each player is stopped and then released here. They must not be used after onDestroy.
        mptick.release();
        mpfinish.release();
        mpstart.release();
        mpend.release();
        super.onDestroy();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Whichever animation ended, the counter is frozen here by adding in the elapsed time and
        // removing the runnable.
        timeSwapBuff += timeInMilliseconds;
        customHandler.removeCallbacks(updateTimerThread);
        ran = new Random();
        // nextInt(3) + 1 gives band in the range 1..3, selecting one of the three value bands
        // below.
        band = ran.nextInt(3) + 1;


        // longclicked is true only if the 2.5 s timer had finished before this animation ended.
        // Otherwise the else branch treats it as an early end and resets the display.
        if (longclicked == true) {
            if (soundchecker == true) {
                mpfinish.start();
                mptick.pause();
            } else {
                mptick.pause();
                mpfinish.pause();

            }
            stop_radioanimation();
            if (band == 1) {
                // nextInt(n) returns 0 to n-1, so band 1 gives ds 40 to 59, ss 70 to 89 and pr 45
                // to 59.
                ds = 40 + ran.nextInt(60 - 40);
                ss = 70 + ran.nextInt(90 - 70);
                pr = 45 + ran.nextInt(60 - 45);
                fmmoving.setBackgroundResource(R.drawable.h8);

                message.setText(getResources().getString(R.string.tag3));

            }
            if (band == 2) {
                // Band 2 gives ds 61 to 79, ss 71 to 119 and pr 61 to 74.
                ds = 61 + ran.nextInt(80 - 61);
                ss = 71 + ran.nextInt(120 - 71);
                pr = 61 + ran.nextInt(75 - 61);
                message.setText(getResources().getString(R.string.tag3));

                fmmoving.setBackgroundResource(R.drawable.h8);

            }
            if (band == 3) {
                // Band 3 gives ds 81 to 99, ss 121 to 189 and pr 75 to 84.
                ds = 81 + ran.nextInt(100 - 81);
                ss = 121 + ran.nextInt(190 - 121);
                pr = 75 + ran.nextInt(85 - 75);
                fmmoving.setBackgroundResource(R.drawable.h8);
                message.setText(getResources().getString(R.string.tag3));
            }


            diastolicText = String.valueOf(ds);
            systolicText = String.valueOf(ss);
            pulseText = String.valueOf(pr);
            sys.setText(systolicText);
            dsys.setText(diastolicText);
            hrate.setText(pulseText);
            // The three values travel as strings under the keys "sys", "dys" and "puls", which a
            // receiving screen must read by the same names.
            Intent in = new Intent(getApplicationContext(), ShareActivity.class);
            in.putExtra("sys", systolicText);
            in.putExtra("dys", diastolicText);
            in.putExtra("puls", pulseText);
            startActivity(in);
            // The ad loaded in onCreate is shown only if it has finished loading. This class never
            // reloads it, so at most one ad is shown per visit.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } else {



            // No completed hold: the end sound plays if sound is on, and the fields and message
            // return to their idle values.
            if (soundchecker == true)
                mpend.start();
            else
                mpend.pause();
            sys.setText("00");
            dsys.setText("00");
            hrate.setText("00");
            message.setText(getResources().getString(R.string.tag1));
            stop_radioanimation();


        }
    }




    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * The bitmap is stored in the system image collection through MediaStore with the fixed title
     * "Title". The string that call returns is then parsed into the Uri.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * On API 23 and above, this returns true if WRITE_EXTERNAL_STORAGE is already granted and
     * false otherwise. In both cases it issues a request with code 1. Below API 23 it returns true
     * without any request.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(ResultActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return true;
            }
            else {
                // shouldShowRequestPermissionRationale is true after an earlier denial without
                // "don't ask again", so this only logs that case before asking again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(ResultActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.v(TAG,"Permission is revoked");
                }
                ActivityCompat.requestPermissions(ResultActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                return false;
            }
        }
        else {
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Only grantResults[0] is read, matching the single permission requested above. before records
     * whether the system still allows a rationale after a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
        if(grantResults[0] == PackageManager.PERMISSION_DENIED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(ResultActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                before = true;
            } else {
                before = false;
            }

        }
    }

    /**
     * Same loading steps as AgeActivity, but stored in this class's own field.
     */
    public void InterstitialAdmob_Load() {

        // This is called once, from onCreate. The ad it loads is shown only at the end of a
        // completed hold in onAnimationEnd.
        interstitialAd = new InterstitialAd(this);

        // set the ad unit ID
        interstitialAd.setAdUnitId(getResources().getString(R.string.intercitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);

    }
}

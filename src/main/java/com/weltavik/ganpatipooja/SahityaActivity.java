/*
 * Plays one recorded audio track on a screen with a single play button that cycles through play,
 * pause and resume, while an animated image, banner ads and full-screen ads run beside it.
 * onCreate sets up everything: it sizes the layouts from the screen's pixel size, creates the
 * player, attaches the button and call listeners, and schedules a daily repeating alarm that
 * starts MyReceiver as a service. The button handler and the call listener share mp, playState and
 * pausedPosition. A call pauses playback without touching playState, and the idle branch reads
 * playState to decide whether to resume. Choosing the other radio button releases the player and
 * hands over to MainActivity.
 */
package com.weltavik.ganpatipooja;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.Timer;

public class SahityaActivity extends AppCompatActivity {

    /**
     * Holds the checked state of the radio button last clicked, set and read in
     * onRadioButtonCliked.
     */
    boolean checked;
    /**
     * Replaced by a new instance on each loadInterstitial call, so showInterstitial always sees
     * the newest request.
     */
    private InterstitialAd mInterstitialAd;
    MediaPlayer mp;
    PhoneStateListener phoneStateListener;
    ImageButton mplay;
    /**
     * One of "Play", "Pause" or "Resume", naming what the next button tap does; the call listener
     * reads it but never changes it.
     */
    String playState;
    /**
     * pausedPosition holds the playback position saved on the last pause, by the button or a call,
     * and stays 0 until then.
     */
    int pausedPosition, flag;
    char songType;
    private int startIndex, endIndex, currentIndex;
    public String PLAYSTORE_URL = "https://play.google.com/store/apps/developer?id=Sample+Studio";

    Button but_more, but_share;
    /**
     * Half the screen height and a third of the screen width in pixels, computed once in onCreate.
     */
    int tmp_screenHeight, tmp_screenWidth;

    ImageView imageView;
    public int[] imageArray = {R.drawable.g1, R.drawable.g2,
            R.drawable.g3};
    /**
     * Holds the service intent that the daily alarm fires.
     */
    private PendingIntent pendingIntent;
    Timer timer;
    Runnable runnable;

    RadioButton radioButtonSampurnaPuja, radioButtonPujaSahitya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setTitle("पुजा साहित्य");

        // Must run after setContentView, since the banner view is looked up in the inflated
        // layout.
        loadBanner();


        but_share = (Button) findViewById(R.id.share);
        but_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends a plain-text share with a subject and a fixed message through the system
                // chooser, so the user picks the target app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "गणपती पुजा");
                String shareMessage = "अतिशय सुंदर पद्धतीने पुजा साहित्य व संपुर्ण पुजा सांगितली आहे ह्यात. म्हणून तुम्हाला पण सांगावे वाटले . \n https://play.google.com/store/apps/details?id=com.weltavik.ganpatipooja";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Download Ganpati Pooja"));
            }
        });

        but_more = (Button) findViewById(R.id.more);
        but_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_URL));
                startActivity(intent);
            }
        });


        imageView = (ImageView) findViewById(R.id.imageView);
        // The blink drawable has to be an AnimationDrawable or the cast below throws
        // ClassCastException; start runs its frames.
        imageView.setImageResource(R.drawable.blink);
        AnimationDrawable frameAnimation;
        frameAnimation = (AnimationDrawable) imageView.getDrawable();
        frameAnimation.start();

        // Splits the display by pixel size: linear_layout gets the full width and half the height,
        // each inner layout a third of the width, and linear_layout2 a third of that half height;
        // 1080 x 1920 gives 960 high, 360 wide columns and 320 for linear_layout2, with integer
        // division dropping remainders.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        tmp_screenHeight = screenHeight / 2;
        LinearLayout linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
        LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams) linear_layout
                .getLayoutParams();
        // The params are edited in place during onCreate, before the first layout pass, so the new
        // sizes apply when the views are first measured.
        layout_params.height = tmp_screenHeight;
        layout_params.width = screenWidth;
        tmp_screenWidth = screenWidth / 3;
        LinearLayout linear_layout1 = (LinearLayout) findViewById(R.id.linear_layout1);
        LinearLayout.LayoutParams layout_params1 = (LinearLayout.LayoutParams) linear_layout1
                .getLayoutParams();
        layout_params1.width = tmp_screenWidth;

        LinearLayout linear_layout2 = (LinearLayout) findViewById(R.id.linear_layout2);
        LinearLayout.LayoutParams layout_params2 = (LinearLayout.LayoutParams) linear_layout2
                .getLayoutParams();
        layout_params2.width = tmp_screenWidth;
        layout_params2.height = tmp_screenHeight / 3;

        LinearLayout linear_layout3 = (LinearLayout) findViewById(R.id.linear_layout3);
        LinearLayout.LayoutParams layout_params3 = (LinearLayout.LayoutParams) linear_layout3
                .getLayoutParams();
        layout_params3.width = tmp_screenWidth;

        radioButtonSampurnaPuja = (RadioButton) findViewById(R.id.sampurnaPuja);
        radioButtonPujaSahitya = (RadioButton) findViewById(R.id.pujaSahitya);
        // Marks this screen's own option as selected and disables it, so only the other option can
        // reach onRadioButtonCliked.
        radioButtonPujaSahitya.setChecked(true);
        radioButtonPujaSahitya.setEnabled(false);
        imageView = (ImageView) findViewById(R.id.imageView);
        startIndex = 0;
        endIndex = 7;
        mplay = (ImageButton) findViewById(R.id.play);
        mplay.setImageResource(R.drawable.play);
        Button more = (Button) findViewById(R.id.more);
        more.setText(R.string.more_app_mr);
        Button share = (Button) findViewById(R.id.share);
        share.setText(R.string.share_mr);
        mp = new MediaPlayer();
        // create returns a player already prepared for the raw track, so the Play branch can call
        // start directly.
        mp = MediaPlayer.create(SahityaActivity.this, R.raw.pujasahitya);
        // Starting state: the first tap plays from the beginning.
        playState = "Play";
        mplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three states cycle: Play, then Pause, then Resume, and back to Pause. A first
                // tap starts from the beginning, and later taps seek back to pausedPosition.
                if (playState == "Play") {
                    if (!mp.isPlaying()) {
                        mp.start();

                        imageView = (ImageView) findViewById(R.id.imageView);

                        imageView.setVisibility(View.VISIBLE);
                    }
                    mplay.setImageResource(R.drawable.pause);
                    playState = "Pause";
                } else if (playState == "Pause") {

                    // Each button pause requests a fresh interstitial, which shows itself once
                    // loaded.
                    loadInterstitial();
                    // Saved before pausing so the Resume branch and the idle call state can seek
                    // back to it.
                    pausedPosition = mp.getCurrentPosition();
                    mp.pause();
                    imageView = (ImageView) findViewById(R.id.imageView);
                    // Puts the blink animation back and restarts it while playback is paused.
                    imageView.setImageResource(R.drawable.blink);
                    imageView.setVisibility(View.VISIBLE);

                    AnimationDrawable frameAnimation;
                    frameAnimation = (AnimationDrawable) imageView.getDrawable();
                    frameAnimation.start();

                    mplay.setImageResource(R.drawable.play);
                    Log.v("log", "" + pausedPosition);
                    playState = "Resume";
                } else if (playState == "Resume") {
                    mp.seekTo(pausedPosition);
                    mp.start();

                    imageView = (ImageView) findViewById(R.id.imageView);
                    imageView.setVisibility(View.VISIBLE);

                    mplay.setImageResource(R.drawable.pause);
                    playState = "Pause";
                }
            }
        });

        // Reaching the end requests an interstitial but leaves playState as "Pause", so the next
        // tap runs the Pause branch.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                loadInterstitial();
            }
        });

        // Playback pauses while the phone rings or a call is active, and pausedPosition keeps its
        // position. On idle, the player seeks back to it and resumes unless the button paused it.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook are handled alike; the isPlaying check means a second
                // event, such as off-hook after ringing, leaves the saved position alone because
                // the player is already paused.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mp != null && mp.isPlaying()) {
                        pausedPosition = mp.getCurrentPosition();
                        Log.v("log", "" + pausedPosition);
                        mp.pause();
                        mplay.setImageResource(R.drawable.play);
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // The seek runs even when playback is not resumed, so a later Resume tap
                    // starts from the same saved position.
                    if (mp != null) {
                        mp.seekTo(pausedPosition);
                        if (playState == "Pause") {
                            mp.start();
                            mplay.setImageResource(R.drawable.pause);
                        }

                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (mp != null && mp.isPlaying()) {
                        pausedPosition = mp.getCurrentPosition();
                        Log.v("log", "" + pausedPosition);
                        mp.pause();
                        mplay.setImageResource(R.drawable.play);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };
        // Registration is skipped when no telephony service is returned.
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Targets the next 05:00:00: today's, or tomorrow's if that time has already passed, then
        // every day after that.
        Calendar calendar = Calendar.getInstance();

        // AM_PM is set first, then HOUR_OF_DAY fixes the hour at 5; milliseconds keep their
        // current value.
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent myIntent = new Intent(this, MyReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 and flags 0 give the same PendingIntent on every onCreate, so
        // setRepeating replaces the earlier alarm rather than adding a second one.
        pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // Stops call events reaching this activity once it is destroyed.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Only the sampurnaPuja id is handled, because the other radio button is disabled in onCreate.
     */
    public void onRadioButtonCliked(View view) {

        checked = ((RadioButton) view).isChecked();
        Intent mainIntent;
        Button more = (Button) findViewById(R.id.more);
        Button share = (Button) findViewById(R.id.share);
        switch (view.getId()) {
            case R.id.sampurnaPuja:
                if (checked) {
                    // Stops and releases this screen's audio before switching, so the two screens
                    // never play at once.
                    mp.stop();
                    mp.release();
                    // The field gets a new, unprepared player so it no longer points at the
                    // released one.
                    mp = new MediaPlayer();
                    mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity forward and finishes activities
                    // above it; finish closes this screen as well.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                    // These lines still run after finish, which only schedules the end; they
                    // request an interstitial and reset the button texts and the play icon from
                    // playState.
                    loadInterstitial();
                    more.setText(R.string.more_app_mr);
                    share.setText(R.string.share_mr);
                    if (playState == "Play") {
                        mplay.setImageResource(R.drawable.play);
                    } else if (playState == "Pause") {
                        mplay.setImageResource(R.drawable.pause);
                    } else if (playState == "Resume") {
                        mplay.setImageResource(R.drawable.play);
                    }

                }
                break;
        }

    }

    /**
     * Loads a default ad request into the layout's banner view; called once from onCreate.
     */
    private void loadBanner() {

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Also reloads the banner with the same request, then loads a new interstitial whose listener
     * shows it as soon as it arrives.
     */
    private void loadInterstitial() {
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


}

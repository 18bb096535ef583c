/*
 * Plays a bundled puja audio track from one button that cycles through play, pause and resume, and
 * shows a blinking frame animation. It also sizes three layouts from the screen size, offers share
 * and more-apps buttons, and loads banner and interstitial ads. The button handler, the call-state
 * listener and the radio handler share the player mp, the state string playState and
 * pausedPosition, so a change to one must keep the others consistent. onCreate wires everything up
 * and schedules a daily 5 AM repeating alarm; onDestroy unregisters the call listener registered
 * there.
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

public class MainActivity extends AppCompatActivity {

    boolean checked;
    RadioButton radioButtonSampurnaPuja, radioButtonPujaSahitya;
     ImageButton mplay;
    MediaPlayer mp;
    PhoneStateListener phoneStateListener;
    public String PLAYSTORE_URL = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    Button but_more, but_share;
    ImageView imageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds "Play", "Pause" or "Resume": the action the next button tap performs. "Pause"
     * therefore means audio is running, and the call listener reads it to decide whether to
     * restart playback after a call.
     */
    String playState;
    char songType;
    /**
     * pausedPosition is in milliseconds, as returned by getCurrentPosition. The two tmp_ values
     * hold half the screen height and a third of the screen width.
     */
    int pausedPosition, tmp_screenHeight, tmp_screenWidth;

    private PendingIntent pendingIntent;
    Timer timer;
    Runnable r;
    int flag;
    private int startIndex;
    private int endIndex;
    private int currentIndex;
  public int[] imageArray={R.drawable.g1,R.drawable.g2,R.drawable.g3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setTitle("संपुर्ण पुजा");


        but_share = (Button) findViewById(R.id.share);
        but_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // A plain-text ACTION_SEND wrapped in a chooser, so the user picks which app
                    // sends the message.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType("text/plain");

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "गणपती पुजा");

                    String shareMessage="अतिशय सुंदर पद्धतीने पुजा साहित्य व संपुर्ण पुजा सांगितली आहे ह्यात. म्हणून तुम्हाला पण सांगावे वाटले . \n https://play.google.com/store/apps/details?id=com.weltavik.ganpatipooja";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Download Ganpati Pooja"));

                }
            }
        });

        but_more = (Button) findViewById(R.id.more);
        but_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page in whichever app handles ACTION_VIEW for that URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAYSTORE_URL));
                startActivity(intent);

            }
        });


        //Code for  image_blink
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.blink);
        // The cast only works if R.drawable.blink is a frame-animation drawable; start() then runs
        // its frames.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
        frameAnimation.start();

        //For Linear_layout

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Worked example for a 1080x1920 screen: linear_layout becomes 1080 by 960, each of
        // layouts 1 to 3 is 360 wide, and layout2 is 320 tall. Integer division drops any
        // remainder.
        tmp_screenHeight = screenHeight / 2;
        LinearLayout layout = (LinearLayout) findViewById(R.id.linear_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.height = tmp_screenHeight;
        params.width = screenWidth;

        tmp_screenWidth = screenWidth / 3;
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.linear_layout1);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) layout1.getLayoutParams();
        params1.width = tmp_screenWidth;

        LinearLayout layout2 = (LinearLayout) findViewById(R.id.linear_layout2);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) layout2.getLayoutParams();
        params2.width = tmp_screenWidth;
        params2.height = tmp_screenHeight / 3;

        LinearLayout layout3 = (LinearLayout) findViewById(R.id.linear_layout3);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) layout3.getLayoutParams();
        params3.width = tmp_screenWidth;

        radioButtonSampurnaPuja = (RadioButton) findViewById(R.id.sampurnaPuja);
        radioButtonPujaSahitya = (RadioButton) findViewById(R.id.pujaSahitya);

        // This screen is the full-puja mode, so its radio button starts checked and is disabled.
        // Only the sahitya button can reach onRadioButtonCliked.
        radioButtonSampurnaPuja.setChecked(true);
        radioButtonSampurnaPuja.setEnabled(false);
        imageView=(ImageView) findViewById(R.id.imageView);
        startIndex=0;
        endIndex=7;


        mplay = (ImageButton) findViewById(R.id.play);
        mplay.setImageResource(R.drawable.play);
        Button more = (Button) findViewById(R.id.more);
        more.setText(R.string.more_app_mr);
        Button share = (Button) findViewById(R.id.share);
        share.setText(R.string.share_mr);

        //For marathi Audio
        mp = new MediaPlayer();
        // MediaPlayer.create returns an already prepared player, so start() can be called
        // directly. It replaces the instance made on the line above.
        mp = MediaPlayer.create(this, R.raw.ganpatipooja);

        //Add Banner
         loadBanner();


        playState = "Play";
        mplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps cycle Play, then Pause, then Resume, then back to Pause.
                if (playState == "Play") {
                    // The isPlaying guard keeps a tap from restarting audio that is already
                    // running.
                    if (!mp.isPlaying()) {
                          mp.start();
                        imageView=(ImageView)findViewById(R.id.imageView);
                        imageView.setVisibility(View.VISIBLE);
                    }
                    mplay.setImageResource(R.drawable.pause);
                    playState = "Pause";
                } else if (playState == "Pause") {
                    // Requests an interstitial, which is shown once it loads.
                    loadInterstitial();
                    // The position is saved before pausing so the Resume branch can seek back to
                    // it. The call-state listener also seeks to pausedPosition.
                    pausedPosition = mp.getCurrentPosition();
                    mp.pause();
                    imageView=(ImageView)findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.blink);
                    imageView.setVisibility(View.VISIBLE);
                    AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
                    frameAnimation.start();
                    mplay.setImageResource(R.drawable.play);
                    Log.v("log", pausedPosition + "");
                    playState = "Resume";
                } else if (playState == "Resume") {
                    // Seeks to the saved position before starting again.
                    mp.seekTo(pausedPosition);
                    mp.start();
                    imageView=(ImageView)findViewById(R.id.imageView);
                    imageView.setVisibility(View.VISIBLE);

                    mplay.setImageResource(R.drawable.pause);
                    playState = "Pause";
                }


            }
        });

        // playState is not changed here, so after the track ends the button still shows pause. The
        // next tap goes through the Pause branch.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                loadInterstitial();
            }

        });

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both pause playback and save its position in pausedPosition.
                // When the call is over, playback resumes there unless the button had paused it.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Phone is ringing
                    if (mp != null) {
                        // Position is saved only if audio is actually playing, so an earlier
                        // button pause keeps its saved position.
                        if (mp.isPlaying()) {
                            pausedPosition = mp.getCurrentPosition();
                            Log.v("log", pausedPosition + "");
                            mp.pause();
                            mplay.setImageResource(R.drawable.play);
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Call is over
                    if (mp != null) {
                        // The seek to pausedPosition happens on every idle report. Playback
                        // restarts only when playState is still "Pause", meaning audio was running
                        // before the call; after a button pause, playState is "Resume" and audio
                        // stays paused.
                        mp.seekTo(pausedPosition);
                        if (playState == "Pause") {

                            mp.start();
                            mplay.setImageResource(R.drawable.pause);
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //Call is started
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            pausedPosition = mp.getCurrentPosition();
                            Log.v("log", pausedPosition + "");
                            mp.pause();
                            mplay.setImageResource(R.drawable.play);
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // The null check skips listening when no telephony service is returned.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Daily repeating alarm at 5 AM
        Calendar cal = Calendar.getInstance();
        // The trigger time is the next 05:00:00: today's, or tomorrow's when the app is opened
        // after 5 AM. The alarm repeats every INTERVAL_DAY after that.
        cal.set(Calendar.AM_PM, Calendar.AM);
        // HOUR_OF_DAY is the 24-hour field, so 5 means 05:00. For example, opened at 07:30,
        // today's 05:00 is already past, so the first trigger is tomorrow at 05:00.
        cal.set(Calendar.HOUR_OF_DAY, 5);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent myIntent = new Intent(MainActivity.this, MyReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // With request code 0 and no flags, the same intent yields the same PendingIntent. Each
        // onCreate therefore replaces the existing alarm rather than adding another.
        pendingIntent = PendingIntent.getService(MainActivity.this, 0, myIntent, 0);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE unregisters the listener so call events stop reaching this activity's
            // player after it is destroyed.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * Receives the clicked view and casts it to RadioButton. Only the pujaSahitya id is handled;
     * any other id falls through the switch and does nothing.
     */
    public void onRadioButtonCliked(View view) {
        checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.pujaSahitya:
                if (checked) {
                    // Playback is stopped and the player released before it is replaced, so audio
                    // does not continue once this activity finishes.
                    mp.stop();
                    mp.release();
                    // finish() does not stop this method, so the lines after it still run. mp ends
                    // up holding a fresh, unprepared player.
                    mp = new MediaPlayer();
                    Intent sahityaIntent = new Intent(getApplicationContext(), SahityaActivity.class);
                    sahityaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(sahityaIntent);
                    finish();
                    loadInterstitial();
                    mp = new MediaPlayer();


                    // Sets the button icon from playState: pause while audio was running, play
                    // otherwise.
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
     * Requests a banner for the AdView declared in the layout.
     */
    private void loadBanner(){
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitial() {

        // Each call creates a new InterstitialAd, replacing the field and sending a fresh request.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);

        // The listener shows the ad as soon as it loads.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // Show the ad if it's ready

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }







}

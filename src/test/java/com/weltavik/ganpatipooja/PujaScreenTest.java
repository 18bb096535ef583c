/*
 * Runs one set of Robolectric checks against both puja screens, and each parameter row supplies
 * that screen's title, its own and the other radio option, its raw audio and the screen the other
 * option opens. Each test builds a fresh activity, then drives it with clicks, main-looper time,
 * telephony call states or a time-zone change. Results are read from drawable resource ids, the
 * "Ads" log tag, the shadow alarm and notification managers, and the screen's "mp" player, which
 * is read by reflection. The decoder hook runs before each test, so every player source reports a
 * one-minute track.
 */
package com.weltavik.ganpatipooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Both puja screens, each as the app starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PujaScreenTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row follows the constructor's order: screen class, action bar title, own option id,
        // other option id, raw audio id, and the class that the other option starts; "{0}" names
        // each run after the screen class.
        return Arrays.asList(new Object[][]{
                {MainActivity.class, "संपुर्ण पुजा", R.id.sampurnaPuja, R.id.pujaSahitya, R.raw.ganpatipooja, SahityaActivity.class},
                {SahityaActivity.class, "पुजा साहित्य", R.id.pujaSahitya, R.id.sampurnaPuja, R.raw.pujasahitya, MainActivity.class}});
    }

    private final Class<? extends AppCompatActivity> screen;
    private final String title;
    private final int ownOption, otherOption, audio;
    private final Class<?> otherScreen;
    /**
     * Set by start(), or directly in opensWithoutTelephony; it stays null until then, so every
     * helper below needs one of those first.
     */
    private AppCompatActivity activity;

    public PujaScreenTest(Class<? extends AppCompatActivity> screen, String title, int ownOption, int otherOption,
                          int audio, Class<?> otherScreen) {
        this.screen = screen;
        this.title = title;
        this.ownOption = ownOption;
        this.otherOption = otherOption;
        this.audio = audio;
        this.otherScreen = otherScreen;
    }

    /**
     * The provider is static, so it is set again before each test, and the 60000 ms length leaves
     * room for the 3 s and 2 s looper idles the tests use.
     */
    @Before
    public void decoder() {
        // The device's audio decoder: every track lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so listeners, layout
     * sizes, the banner request and the alarm all exist before any check.
     */
    private void start() {
        activity = Robolectric.buildActivity(screen).setup().get();
    }

    private MediaPlayer player() throws Exception {
        // getDeclaredField looks only at the screen class itself and get() is called without
        // setAccessible, so each screen must declare a non-private field named "mp" directly.
        return (MediaPlayer) screen.getDeclaredField("mp").get(activity);
    }

    private ImageButton play() {
        return activity.findViewById(R.id.play);
    }

    private int image(ImageView view) {
        // Gives the resource the current drawable was inflated from, so a check can tell
        // R.drawable.play from R.drawable.pause without comparing bitmaps.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean blinking() {
        // The image view must hold an AnimationDrawable; any other drawable makes the cast throw
        // instead of returning false.
        return ((AnimationDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).isRunning();
    }

    /** Whether the stand-in logged an interstitial request last, since the previous call. */
    private boolean interstitialRequested() {
        List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("Ads");
        // Only the newest entry counts, and startsWith is needed because the interstitial message
        // ends with the ad unit id; a log whose last entry is the banner request gives false.
        boolean requested = !requests.isEmpty() && requests.get(requests.size() - 1).msg.startsWith("interstitial requested");
        // Clearing means the next call sees only requests made after this one, so two calls in one
        // test each need their own new request.
        ShadowLog.clear();
        return requested;
    }

    @Test
    public void opensWithItsTitleOptionsSizesAndBanner() {
        start();
        assertEquals(title, activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.more_app_mr), ((Button) activity.findViewById(R.id.more)).getText());
        assertEquals(activity.getString(R.string.share_mr), ((Button) activity.findViewById(R.id.share)).getText());
        RadioButton own = activity.findViewById(ownOption);
        assertTrue(own.isChecked());
        assertFalse(own.isEnabled());
        assertFalse(((RadioButton) activity.findViewById(otherOption)).isChecked());
        assertTrue(blinking());
        assertEquals(R.drawable.play, image(play()));

        // Worked sizes: on a 1080 x 1920 display the outer layout is 1080 x 960, each column is
        // 360 wide, and the middle column is 960 / 3 = 320 tall, all by integer division.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, activity.findViewById(R.id.linear_layout).getLayoutParams().width);
        assertEquals(metrics.heightPixels / 2, activity.findViewById(R.id.linear_layout).getLayoutParams().height);
        for (int column : new int[]{R.id.linear_layout1, R.id.linear_layout2, R.id.linear_layout3}) {
            assertEquals(metrics.widthPixels / 3, activity.findViewById(column).getLayoutParams().width);
        }
        assertEquals(metrics.heightPixels / 2 / 3, activity.findViewById(R.id.linear_layout2).getLayoutParams().height);
        // Expects the banner request to be the first "Ads" entry logged while the screen was set
        // up.
        assertEquals("banner requested", ShadowLog.getLogsForTag("Ads").get(0).msg);
    }

    @Test
    public void playPausesAndResumesItsOwnAudio() throws Exception {
        start();
        MediaPlayer mp = player();
        assertEquals(audio, shadowOf(mp).getSourceResId());

        play().performClick();
        assertTrue(mp.isPlaying());
        assertEquals(R.drawable.pause, image(play()));

        // Idling the main looper advances the shadow player's clock, so after 3 s the paused
        // position is at least 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        play().performClick();
        int saved = mp.getCurrentPosition();
        assertFalse(mp.isPlaying());
        assertTrue(saved >= 3000);
        assertEquals(R.drawable.play, image(play()));
        assertTrue(blinking());
        assertTrue(interstitialRequested());

        // Moving the player to 0 means that the equality check after the next click proves the
        // screen seeks back to the saved position rather than playing on from wherever the player
        // is.
        mp.seekTo(0);
        play().performClick();
        assertTrue(mp.isPlaying());
        assertEquals(saved, mp.getCurrentPosition());
        assertEquals(R.drawable.pause, image(play()));

        // Simulates the track reaching its end, which must request another interstitial.
        shadowOf(mp).invokeCompletionListener();
        assertTrue(interstitialRequested());
    }

    @Test
    public void otherOptionStopsAudioAndSwitchesScreen() throws Exception {
        start();
        MediaPlayer mp = player();
        play().performClick();
        // The already checked option must start nothing and leave the screen open.
        activity.findViewById(ownOption).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.findViewById(otherOption).performClick();
        // END is the shadow state after release(), so switching screens frees the player instead
        // of only pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(otherScreen.getName(), next.getComponent().getClassName());
        // assertEquals on the whole flag set means CLEAR_TOP must be the only flag on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(activity.isFinishing());
        assertTrue(interstitialRequested());
    }

    @Test
    public void sharesTheAppAndOpensMoreApps() {
        start();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Download Ganpati Pooja", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("गणपती पुजा", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the ending is fixed: the shared text must close with the app's package id in a
        // details link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.weltavik.ganpatipooja"));

        activity.findViewById(R.id.more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"), more.getData());
    }

    @Test
    public void callsPauseTheAudioAndItResumesWhereItWasWhenTheyEnd() throws Exception {
        start();
        MediaPlayer mp = player();
        play().performClick();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Runs once for a ringing call and once for an answered call, each time from a playing
        // state.
        for (int call : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The position is read before the call, so the equality after resuming shows the pause
            // took effect as the state changed and the 2 s idle added nothing.
            int position = mp.getCurrentPosition();
            shadowOf(telephony).setCallState(call);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(mp.isPlaying());
            assertEquals(R.drawable.play, image(play()));
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(mp.isPlaying());
            assertEquals(position, mp.getCurrentPosition());
            assertEquals(R.drawable.pause, image(play()));
        }
        // Paused by the button, the audio stays paused after a call.
        play().performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idling runs any callbacks still queued on the main looper before checking that the
        // button pause was kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mp.isPlaying());
    }

    @Test
    public void opensWithoutTelephony() {
        // The controller is built without setup so the telephony service can be removed from the
        // base context before onCreate asks for it.
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen);
        ((ShadowContextImpl) Shadow.extract(controller.get().getBaseContext())).removeSystemService(Context.TELEPHONY_SERVICE);
        activity = controller.setup().get();
        assertNull(activity.getSystemService(Context.TELEPHONY_SERVICE));
        // Reaching the title check shows the screen finished setup with no telephony service.
        assertEquals(title, activity.getSupportActionBar().getTitle());
    }

    @Test
    public void remindsDailyFromTomorrowAtFiveWhenOpenedLateInTheEvening() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone in which it is now 23:00 to 23:59.
            int hours = (int) ((23 - System.currentTimeMillis() / 3600000 % 24 + 24) % 24);
            TimeZone.setDefault(new SimpleTimeZone((hours > 12 ? hours - 24 : hours) * 3600000, "late"));
            start();
            Calendar five = Calendar.getInstance();
            // Catches an hour that rolled over between choosing the zone and starting the screen.
            assertEquals(23, five.get(Calendar.HOUR_OF_DAY));
            five.set(Calendar.HOUR_OF_DAY, 5);
            five.set(Calendar.MINUTE, 0);
            five.set(Calendar.SECOND, 0);
            // At 23:xx today's 05:00 has passed, so the first reminder is expected tomorrow at
            // 05:00:00.
            five.add(Calendar.DAY_OF_MONTH, 1);

            AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Milliseconds are never cleared on the expected Calendar, so both times are compared
            // in whole seconds.
            assertEquals(five.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertTrue(shadowOf(alarm.operation).isServiceIntent());
            Intent reminder = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MyReceiver.class.getName(), reminder.getComponent().getClassName());

            // Starts the reminder service with the alarm's own saved intent, using flags 0 and
            // start id 1, which posts the notification.
            Robolectric.buildService(MyReceiver.class, reminder).create().startCommand(0, 1);
            List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals("HANUMAN CHALISA", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("LISTEN HANUMAN CHALISA", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            // Restoring the saved zone in finally keeps later tests on the real default zone even
            // when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}

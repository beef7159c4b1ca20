/*
 * Checks the KitKat screen under Robolectric with native graphics, from a stored screen-1
 * configuration through the fired alarm to the activity it starts. One test follows ringing,
 * answering and a hang-up sent from the notification's action. Another covers an empty name and an
 * unpicked ringtone, and the third exercises SmallerHitTargetTouchListener on views of two sizes.
 * Every media source is reported playable, so startPlayer's prepare succeeds on any URI or path.
 */
package com.ralvovo.labs.answeringscreenkitkat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovo.labs.fakecall.ConfigCallActivity;
import com.ralvovo.labs.fakecall.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared shadow of the notification manager, for reading what is posted under id 1.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void everySoundPlays() {
        // Each data source reports 60 seconds of media and no preparation delay, so prepare and
        // start succeed for the fake URI and file path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Schedules screen 1 with the saved caller and a picked 40x30 photo, fires the alarm and opens the screen it starts. */
    private InCallActivity fireKitKatAlarm(String name, boolean customRingtonePicked) throws Exception {
        // A real 40x30 PNG lets the tests tell the picked photo from the fallback drawable by its
        // size.
        File photo = folder.newFile("caller.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The ringtone preference is enabled in both cases; an empty string stands for enabled
        // with none picked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_set_caller_screen", 1)
                .putString("pref_key_set_caller_id", "555-0100").putString("pref_key_set_caller_name", name)
                .putBoolean("pref_key_enable_custom_ringtone", true)
                .putString("pref_key_set_custom_ringtone", customRingtonePicked ? "content://media/internal/audio/media/12" : "")
                .putBoolean("pref_key_enable_audio_call", true).putString("pref_key_set_audio_call", "/sdcard/Music/call.mp3")
                .putBoolean("pref_key_enable_custom_photo", true).putString("pref_key_set_custom_photo", photo.getPath()).commit();
        ConfigCallActivity.toggleCall(app, false);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Idling the main looper delivers the alarm's broadcast, which is expected to start
        // InCallActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup runs onCreate through onResume, so ringing and the incoming notification are
        // already in place on return.
        return Robolectric.buildActivity(InCallActivity.class, started).setup().get();
    }

    @Test
    public void scheduledCallRingsUntilAnsweredAndTheNotificationsHangUpEndsIt() throws Exception {
        InCallActivity activity = fireKitKatAlarm("Ann Lee", true);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("555-0100", ((TextView) activity.findViewById(R.id.phoneNumber)).getText().toString());
        // A 40x30 bitmap shows the card used the decoded file, not picture_unknown.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertTrue(activity.ringtonePlayer.isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The KitKat screen posts under id 1 on a different channel from the Lollipop notifier's
        // id 2.
        Notification incoming = notifications.getNotification(1);
        assertEquals("com.ralvovo.labs.fakecall.CALL_NOTIFICATION", incoming.getChannelId());
        assertEquals("Incoming call", incoming.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann Lee", incoming.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(incoming.contentIntent).getSavedIntent();
        assertEquals(InCallActivity.class.getName(), tap.getComponent().getClassName());
        // singleTask launch mode means a tap on the notification returns to the running screen
        // instead of stacking a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(tap.getComponent(), 0).launchMode);

        activity.findViewById(R.id.answerButton).performClick();
        // stopPlayer returns null, so the field reads null once ringing stops.
        assertNull(activity.ringtonePlayer);
        assertFalse(shadowOf(vibrator).isVibrating());
        MediaPlayer audio = activity.audioPlayer;
        assertTrue(audio.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.elapsedTime).getVisibility());
        // The same id now carries the ongoing notification, with Hang up as its first action.
        Notification ongoing = notifications.getNotification(1);
        assertEquals("Ongoing call", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hang up", ongoing.actions[0].title.toString());

        // The hang-up broadcast is expected to reach InCallApp's receiver, which calls
        // hangUpRunningCall and so endCall on this activity.
        ongoing.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // END means the audio player was stopped and released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        assertNull(notifications.getNotification(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNameTheNumberShowsAndWithoutRingtoneNothingRings() throws Exception {
        // An empty name makes the card show the number, and an empty ringtone yields no player.
        InCallActivity activity = fireKitKatAlarm("", false);
        assertEquals("555-0100", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertNull(activity.ringtonePlayer);
        activity.findViewById(R.id.endButton).performClick();
        // Ending from the button also clears the incoming notification.
        assertNull(notifications.getNotification(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smallerHitTargetConsumesPressesInTheBorderBandUnlessTheViewIsTooSmall() {
        View view = new View(app);
        // A 400x200 pixel view, large enough for the listener to apply its border band.
        view.layout(0, 0, 400, 200);
        float density = app.getResources().getDisplayMetrics().density;
        SmallerHitTargetTouchListener listener = new SmallerHitTargetTouchListener();
        // A press 10 dp from the left edge falls in the band and is consumed.
        assertTrue(listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 10 * density, 100)));
        // The release after a consumed press is consumed too, even at the centre, so the listener
        // remembers the press it swallowed.
        assertTrue(listener.onTouch(view, touch(MotionEvent.ACTION_UP, 200, 100)));
        // A centred press and its release pass through to the view.
        assertFalse(listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 200, 100)));
        assertFalse(listener.onTouch(view, touch(MotionEvent.ACTION_UP, 200, 100)));

        // At 80x20 dp the view counts as too small, so even a corner press passes through.
        view.layout(0, 0, (int) (80 * density), (int) (20 * density));
        assertFalse(listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 1, 1)));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both now, with no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }
}

/*
 * Tests the Lollipop notification-only call under Robolectric with native graphics. Two tests
 * schedule screen 0 through ConfigCallActivity, fire the alarm's broadcast, then drive the
 * notification's actions: Answer then Hang up, or Decline straight away. A third sends the
 * initialize broadcast directly, without the custom flags, to check the default ringtone and that
 * audio extras are ignored. StatusBarNotifierLollipop keeps its players in static fields, so the
 * tests read them directly between broadcasts.
 */
package com.ralvovo.labs.answeringscreenlollipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.ralvovo.labs.fakecall.ConfigCallActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusBarNotifierLollipopTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Its shadow shows whether the repeating pattern is still running.
     */
    private final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void everySoundPlays() {
        // Every source reports 60 seconds and no preparation delay, so startPlayer succeeds for
        // the content URI and the file path alike.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Schedules screen 0 with a picked 40x30 photo as ConfigCallActivity does and fires the alarm's broadcast. */
    private Notification fireLollipopAlarm(String ringtone) throws Exception {
        // A 40x30 PNG tells the picked photo from the picture_unknown fallback by its size.
        File photo = folder.newFile("caller.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // All three custom flags are on, so the ringtone argument alone decides what rings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_set_caller_screen", 0)
                .putString("pref_key_set_caller_id", "555-0199").putString("pref_key_set_caller_name", "Bo Chen")
                .putBoolean("pref_key_enable_custom_ringtone", true).putString("pref_key_set_custom_ringtone", ringtone)
                .putBoolean("pref_key_enable_audio_call", true).putString("pref_key_set_audio_call", "/sdcard/Music/call.mp3")
                .putBoolean("pref_key_enable_custom_photo", true).putString("pref_key_set_custom_photo", photo.getPath()).commit();
        ConfigCallActivity.toggleCall(app, false);
        // No activity starts on this path: the alarm's PendingIntent is a broadcast, and send
        // delivers it to the receiver.
        send(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation);
        return notifications.getNotification(StatusBarNotifierLollipop.NOTIFICATION_ID);
    }

    private static void send(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // Idling the main looper lets the broadcast reach the receiver before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledBroadcastRingsAHeadsUpCallThatAnswerAndHangUpTakeDown() throws Exception {
        Notification incoming = fireLollipopAlarm("content://media/internal/audio/media/12");
        // The notification uses the on-screen channel, not the one the KitKat screen uses.
        assertEquals("com.ralvovo.labs.fakecall.CALL_NOTIFICATION_ON_SCREEN", incoming.getChannelId());
        assertEquals("Bo Chen", incoming.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("555-0199", incoming.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.CATEGORY_CALL, incoming.category);
        Bitmap largeIcon = incoming.getLargeIcon().getBitmap();
        assertEquals(40, largeIcon.getWidth());
        assertEquals(30, largeIcon.getHeight());
        // Order matters: index 0 answers and index 1 declines.
        assertEquals(2, incoming.actions.length);
        assertEquals("Answer", incoming.actions[0].title.toString());
        assertEquals("Decline", incoming.actions[1].title.toString());
        assertTrue(StatusBarNotifierLollipop.ringtonePlayer.isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());

        // Answer stops the ringing and vibration, starts the audio, and re-posts under the same
        // id.
        send(incoming.actions[0].actionIntent);
        assertNull(StatusBarNotifierLollipop.ringtonePlayer);
        assertFalse(shadowOf(vibrator).isVibrating());
        MediaPlayer audio = StatusBarNotifierLollipop.audioPlayer;
        // The audio player's source is the stored audio path, kept because caller_custom_audio was
        // on.
        assertEquals(DataSource.toDataSource("/sdcard/Music/call.mp3"), shadowOf(audio).getDataSource());
        assertTrue(audio.isPlaying());
        Notification ongoing = notifications.getNotification(StatusBarNotifierLollipop.NOTIFICATION_ID);
        // The ongoing notification shows a chronometer and carries Hang up as its only action.
        assertTrue(ongoing.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertEquals(1, ongoing.actions.length);
        assertEquals("Hang up", ongoing.actions[0].title.toString());

        send(ongoing.actions[0].actionIntent);
        // END means endCall stopped and released the audio player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        assertNull(notifications.getNotification(StatusBarNotifierLollipop.NOTIFICATION_ID));
    }

    @Test
    public void customRingtoneWithNonePickedIsSilentAndDeclineCancelsAtOnce() throws Exception {
        // An empty picked ringtone with the custom flag on is expected to produce no ringtone
        // player.
        Notification incoming = fireLollipopAlarm("");
        assertNull(StatusBarNotifierLollipop.ringtonePlayer);
        send(incoming.actions[1].actionIntent);
        assertFalse(shadowOf(vibrator).isVibrating());
        // The call was never answered, so no audio player was created.
        assertNull(StatusBarNotifierLollipop.audioPlayer);
        assertNull(notifications.getNotification(StatusBarNotifierLollipop.NOTIFICATION_ID));
    }

    @Test
    public void withoutCustomFlagsTheDefaultRingtoneRingsAndAudioExtrasAreIgnored() throws Exception {
        // Sending straight to the receiver skips ConfigCallActivity, so only the extras below are
        // present and every custom flag reads false.
        Intent intent = new Intent(StatusBarNotifierLollipop.ACTION_INITIALIZE_NOTIFICATION, null, app,
                StatusBarNotifierLollipop.NotificationBroadcastReceiverLollipop.class);
        // caller_audio is set but caller_custom_audio is not, so showIncomingCall drops the path.
        intent.putExtra("caller_number", "555-0199").putExtra("caller_audio", "/sdcard/Music/call.mp3");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // With no ringtone extra and the custom flag off, the ringtone player is built from
        // RingtoneManager's default ringtone URI.
        assertEquals(DataSource.toDataSource("content://settings/system/ringtone"),
                shadowOf(StatusBarNotifierLollipop.ringtonePlayer).getDataSource());
        Notification incoming = notifications.getNotification(StatusBarNotifierLollipop.NOTIFICATION_ID);
        // There is no name extra, so the title falls back to the number.
        assertEquals("555-0199", incoming.extras.getString(Notification.EXTRA_TITLE));

        send(incoming.actions[0].actionIntent);
        // Answering with the audio path dropped leaves audioPlayer null.
        assertNull(StatusBarNotifierLollipop.audioPlayer);
        // Hanging up from the ongoing notification ends the test with no call running.
        send(notifications.getNotification(StatusBarNotifierLollipop.NOTIFICATION_ID).actions[0].actionIntent);
    }
}

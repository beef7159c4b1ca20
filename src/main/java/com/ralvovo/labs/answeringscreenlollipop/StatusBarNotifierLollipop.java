/*
 * Runs a fake call entirely through one notification. An alarm broadcast carries the caller,
 * ringtone, audio and photo extras to the receiver, which starts ringing and posts an
 * incoming-call notification with Answer and Decline. Each action sends a broadcast back to the
 * same receiver. That broadcast either stops the ringing and re-posts the notification as the
 * ongoing call with a chronometer and Hang up, or ends the call. Players, caller fields and photo
 * are static because each broadcast gets a fresh receiver, so the call's state must outlive it.
 */
package com.ralvovo.labs.answeringscreenlollipop;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ralvovo.labs.answeringscreenkitkat.InCallActivity;
import com.ralvovo.labs.fakecall.R;

/**
 * The Lollipop call screen: a heads-up incoming-call notification with Answer and Decline, which
 * becomes the ongoing call with its chronometer and Hang up. The call's state lives here between
 * the receiver's broadcasts.
 */
public class StatusBarNotifierLollipop {
    /**
     * The receiver switches on these actions: the first comes from the scheduled alarm, the others
     * from the notification's own buttons.
     */
    static final String ACTION_INITIALIZE_NOTIFICATION = "com.android.incalluilollipop.ACTION_INITIALIZE_NOTIFICATION";
    static final String ACTION_ANSWER = "com.android.incalluilollipop.ACTION_ANSWER_VOICE_INCOMING_CALL";
    static final String ACTION_DECLINE = "com.android.incalluilollipop.ACTION_DECLINE_INCOMING_CALL";
    static final String ACTION_HANG_UP = "com.android.incalluilollipop.ACTION_HANG_UP_ONGOING_CALL";

    private static final String CHANNEL_ID = "com.ralvovo.labs.fakecall.CALL_NOTIFICATION_ON_SCREEN";
    /**
     * The incoming and ongoing views share this id, so each notify replaces the previous
     * notification and one cancel removes it.
     */
    static final int NOTIFICATION_ID = 2;
    /**
     * Vibrate at once for a second, then pause a second; repeat index 0 in vibrate loops this
     * until it is cancelled.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    static MediaPlayer ringtonePlayer;
    static MediaPlayer audioPlayer;
    private static String callerName;
    private static String callerNumber;
    private static String audioPath;
    private static Bitmap photo;

    /**
     * A custom ringtone that is on but not picked rings nothing; with it off, a missing ringtone
     * extra falls back to the default ringtone. Audio and photo are used only when their custom
     * flag is on.
     */
    static void showIncomingCall(Context context, Intent intent) {
        // Ending first stops and releases any call still ringing or playing before its players and
        // fields are overwritten, so a second alarm can't leave an orphaned player running.
        endCall(context);
        callerName = intent.getStringExtra("caller_name");
        callerNumber = intent.getStringExtra("caller_number");
        boolean customRingtone = intent.getBooleanExtra("caller_custom_ringtone", false);
        String ringtone = intent.getStringExtra("caller_ringtone");
        // With the custom flag off and no extra, the default ringtone rings. With the flag on and
        // no extra, ringtone stays null and startPlayer returns null, so nothing rings.
        if (ringtone == null && !customRingtone) {
            ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
        }
        // A null audio path makes answerCall's startPlayer return null, so an answered call is
        // silent.
        audioPath = intent.getBooleanExtra("caller_custom_audio", false) ? intent.getStringExtra("caller_audio") : null;
        String photoPath = intent.getBooleanExtra("caller_custom_photo", false) ? intent.getStringExtra("caller_photo") : null;
        photo = photoPath != null ? BitmapFactory.decodeFile(photoPath) : null;
        // Covers both no photo path and a file that BitmapFactory can't decode.
        if (photo == null) {
            photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_unknown);
        }

        ringtonePlayer = InCallActivity.startPlayer(context, ringtone, true);
        if (intent.getBooleanExtra("caller_vibrator", false)) {
            vibrator(context).vibrate(VIBRATE_PATTERN, 0);
        }
        notifyCall(context, false);
    }

    static void answerCall(Context context) {
        // Ringing stops before the call audio starts, so the two never overlap.
        stopRinging(context);
        audioPlayer = InCallActivity.startPlayer(context, audioPath, false);
        notifyCall(context, true);
    }

    /**
     * Declines or hangs up: sound and vibration stop and the notification goes.
     */
    static void endCall(Context context) {
        // stopPlayer skips a null player and cancel is called even when nothing vibrates, so
        // declining, hanging up and the reset in showIncomingCall all share this path.
        stopRinging(context);
        // Assigning the returned null keeps a later endCall from stopping an already released
        // player.
        audioPlayer = InCallActivity.stopPlayer(audioPlayer);
        notificationManager(context).cancel(NOTIFICATION_ID);
    }

    private static void stopRinging(Context context) {
        ringtonePlayer = InCallActivity.stopPlayer(ringtonePlayer);
        vibrator(context).cancel();
    }

    private static void notifyCall(Context context, boolean answered) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.stat_sys_phone_call)
                .setContentTitle(TextUtils.isEmpty(callerName) ? callerNumber : callerName)
                .setContentText(callerNumber)
                .setLargeIcon(photo)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true);
        if (answered) {
            // The timestamp is the moment of answering, so the chronometer counts the call from
            // zero.
            builder.setWhen(System.currentTimeMillis())
                    .setUsesChronometer(true)
                    .addAction(R.drawable.stat_sys_phone_call_end, context.getString(R.string.notification_action_end_call), action(context, ACTION_HANG_UP));
        } else {
            // Action order matters: index 0 is Answer and index 1 Decline, while the ongoing view
            // has only Hang up at index 0.
            builder.addAction(R.drawable.stat_sys_phone_call, context.getString(R.string.answer), action(context, ACTION_ANSWER))
                    .addAction(R.drawable.stat_sys_phone_call_end, context.getString(R.string.decline), action(context, ACTION_DECLINE));
        }
        notificationManager(context).notify(NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(action, null, context, NotificationBroadcastReceiverLollipop.class);
        // All actions share request code 0; their differing intent actions keep the PendingIntents
        // apart.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Vibrator vibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Takes the scheduled call's broadcast and the notification's actions.
     */
    public static class NotificationBroadcastReceiverLollipop extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("StatusBarNotifier", "onReceive: " + intent.getAction());
            // String.valueOf turns a null action into "null", which falls to default instead of
            // the switch throwing on null.
            String action = String.valueOf(intent.getAction());
            switch (action) {
                case ACTION_INITIALIZE_NOTIFICATION:
                    showIncomingCall(context, intent);
                    break;
                case ACTION_ANSWER:
                    answerCall(context);
                    break;
                case ACTION_DECLINE:
                // Decline while ringing and Hang up after answering end the call the same way.
                case ACTION_HANG_UP:
                    endCall(context);
                    break;
                default:
                    break;
            }
        }
    }
}

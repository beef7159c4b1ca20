/*
 * Keeps a single status-bar notification in step with the current call. onCallStateChanged and
 * refreshNotification pass the state to updateInCallNotification, which cancels the notification
 * for states 8 and 9 and otherwise asks the getter methods for a title, small icon, caller text
 * and contact picture. shouldUpdateNotification compares these with copies cached from the
 * previous call, so showInCallNotification builds and posts only when something changed or nothing
 * is shown. Every post and cancel uses the same notification ID.
 */
package com.ralvovo.labs.answeringscreenkitkat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import androidx.core.app.NotificationCompat;
import com.ralvovo.labs.answeringscreenkitkat.call.CallStateUtils;

public class InCallNotificationController {

    /**
     * Shared by notify() and both cancel() calls, so each post replaces the previous in-call
     * notification instead of adding a second one.
     */
    private static final int IN_CALL_NOTIFICATION = 1;
	
    private final Context context;
    private final NotificationManager notificationManager;

    /**
     * Set after each post and cleared by cancelInCallNotification; while false,
     * shouldUpdateNotification reports a change even when every cached value matches, so a
     * cancelled notification comes back on the next refresh.
     */
    private boolean notificationShown = false;

    /**
     * callState, contentText, largeIcon, icon and labelResId cache the values last handed to
     * shouldUpdateNotification; icon holds the small-icon resource ID, not a picture. Their
     * starting 0 and null values only serve as a baseline, since notificationShown starts false
     * and forces the first post anyway.
     */
    private int callState = 0;
    private String contentText;
    private Bitmap largeIcon;
    private int icon = 0;
    private int labelResId = 0;
    
	public InCallNotificationController(Context context) {
		this.context = context;	
	    notificationManager =
        (NotificationManager) this.context.getSystemService(
                Context.NOTIFICATION_SERVICE);

	}

    /**
     * Returns the bitmap held by a BitmapDrawable directly; any other drawable is rendered into a
     * new ARGB_8888 bitmap of its intrinsic size, which must be positive because createBitmap
     * rejects zero or negative dimensions.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
    	
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the canvas before draw(), because a drawable paints only inside
        // its bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
}

    /**
     * Take down the in-call notification.
     */
    private void cancelInCallNotification() {
        Logger.debug(this, "cancelInCall()...");
        notificationManager.cancel(IN_CALL_NOTIFICATION);
        notificationShown = false;
    }

    /**
     * Updates the in-call notification, or cancels it for states that suppress it.
     *
     * @param allowFullScreenIntent If true, the notification gets a full-screen intent.
     */
    private void updateInCallNotification(boolean allowFullScreenIntent, int state) {
        Logger.debug(this, "updateInCallNotification(allowFullScreenIntent = "
                 + allowFullScreenIntent + ")...");

        // Suppressed states cancel instead of posting, which also clears notificationShown.
        if (shouldSuppressNotification(state)) {
            Logger.debug(this, "Suppressing notification");
            cancelInCallNotification();
            return;
        }

        showInCallNotification(state, allowFullScreenIntent);
    }

    private boolean shouldSuppressNotification(int state) {
        return state == 9
                || state == 8;
    }

    /**
     * Builds and posts the in-call notification if its content has changed.
     */
    private void showInCallNotification(int state, boolean allowFullScreenIntent) {

        final int resId = getSmallIconResId(state);

        // The caller text and picture are read from static fields of CallCardFragment on each
        // refresh, so they reflect whatever that class holds at that moment.
        Bitmap largeIcon = getLargeIcon(false);

        int labelResId = getStateLabelResId(state);
        final String notificationTitle = context.getString(labelResId);

        String notificationText = getContentText(false);

        // Only build notification when the information is changed
        if (!shouldUpdateNotification(resId, labelResId, largeIcon, notificationText, state,allowFullScreenIntent)) {
            return;
        }
        
        NotificationCompat.Builder notificationBuilder = createNotificationBuilder();
        // The same PendingIntent, which opens InCallActivity, serves as the tap action and, when
        // allowed, as the full-screen intent.
        PendingIntent inCallPendingIntent = createContentIntent();
        notificationBuilder.setContentIntent(inCallPendingIntent);
        if (allowFullScreenIntent) {
            addFullScreenIntent(notificationBuilder, inCallPendingIntent, state);
        }

        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setSmallIcon(resId);
        notificationBuilder.setContentText(notificationText);
        notificationBuilder.setLargeIcon(largeIcon);
        // Only state 2 produces an ongoing notification, which the user cannot swipe away, and
        // gets the category taken from CallCardFragment; every other state posts a dismissible
        // one.
        if (state == 2) {
        	notificationBuilder.setOngoing(true);
        	notificationBuilder.setCategory(CallCardFragment.notificationCategory);
        }
        else{
        	notificationBuilder.setOngoing(false);
             }
        // Show the hang-up action for these states
        if (state == 2 || state == 7 || CallStateUtils.isDialing(state)) {
        	 addHangUpAction(notificationBuilder);
        }

        final Notification notify = notificationBuilder.build();

        Logger.debug(this, "Notifying IN_CALL_NOTIFICATION: " + notify);
        notificationManager.notify(IN_CALL_NOTIFICATION, notify);
        notificationShown = true;
    }
    
    /**
     * Adds an end-call button whose tap sends a broadcast to
     * InCallApp.NotificationBroadcastReceiver rather than opening an activity.
     */
    private void addHangUpAction(NotificationCompat.Builder builder) {
        Logger.info(this, "Will show \"hang-up\" action in the ongoing active call Notification");
        final CharSequence label = context.getText(StringIds.notification_action_end_call);
        final PendingIntent endPendingIntent = createHangUpIntent(context);
        final int iconId = DrawableIds.stat_sys_phone_call_end;
        
        builder.addAction(iconId, label, endPendingIntent);

    }
    /**
     * Request code 0 and an explicit component make every call describe the same intent, so
     * Android returns the same PendingIntent each time.
     */
    private static PendingIntent createHangUpIntent(Context context) {
        return PendingIntent.getBroadcast(
                context,
                0,
                new Intent(InCallApp.NotificationBroadcastReceiver.ACTION_HANG_UP_ONGOING_CALL, null, context, InCallApp.NotificationBroadcastReceiver.class),
                0);
    }
    

    /**
     * Marks the notification for full-screen launch with high priority; the cancel below clears
     * the shown notification, so the notify() in showInCallNotification posts it anew.
     */
    private void addFullScreenIntent(NotificationCompat.Builder builder,
            PendingIntent intent, int state) {
        Logger.debug(this, "- Setting fullScreenIntent: " + intent);
        builder.setFullScreenIntent(intent, true);
        // Call waiting: cancel the current notification before it is posted again.
        if (state == 4) {
            Logger.info(this, "updateInCallNotification: call-waiting! force relaunch...");
            notificationManager.cancel(IN_CALL_NOTIFICATION);
        }
    }

    /**
     * Returns true when any of the five cached values differs, when a full-screen intent is
     * requested, or when nothing is shown. Example: cached state 2 with the ongoing label, new
     * state 7 changes both the small icon and the label, so the call returns true.
     */
    private boolean shouldUpdateNotification(int newStateResId, int labelResId,
            Bitmap icon, String contentText, int state, boolean fullScreenIntent) {
        // Whether or not to call notify(), this method will update the various member variables.

        boolean shouldNotify = false;


        // Null-safe text comparison: a change between null and non-null also counts.
        if ((contentText != null && !contentText.equals(this.contentText)) || (contentText == null && this.contentText != null)) {
            shouldNotify = true;
        }

        // Lastly, update the icon and labelResId.
        if (this.icon != newStateResId || this.labelResId != labelResId || this.callState != state || ( largeIcon != icon) || shouldNotify) {
            // The picture is compared by reference, so a different bitmap object counts as changed
            // even with identical pixels.
            shouldNotify = true;
        }

        if (fullScreenIntent) {
            Logger.debug(this, "Forcing full screen intent");
            shouldNotify = true;
                }
                
        if ( !notificationShown) {
            Logger.debug(this, "Showing notification for first time.");
            shouldNotify = true;
        }

        // The cache is written even when the result is false, so the next call compares against
        // these values rather than against what was last posted.
        this.icon = newStateResId;
        this.labelResId = labelResId;
        this.callState = state;
        this.largeIcon = icon;
        this.contentText = contentText;

        if (shouldNotify) {
            Logger.debug(this, "Data changed.  Showing notification");
        }

        return shouldNotify;
    }

    private PendingIntent createContentIntent() {
        final Intent intent = createInCallIntent(false);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private String getContentText(boolean isConference) {
        if (isConference) {
            return context.getResources().getString(StringIds.card_title_conf_call);
        }
        // A null or empty caller name falls back to the caller number, which is returned as it is.
        if (TextUtils.isEmpty(CallCardFragment.callerName)) {
            return CallCardFragment.callerNumber;
        }
        return CallCardFragment.callerName;
    }
    
    /**
     * Starts from the ongoing-call label and overrides it for state 3, state 7 and states that
     * CallStateUtils reports as dialing; the checks run in that order, so the first match wins.
     */
    private int getStateLabelResId(int state) {
        int labelResId = StringIds.notification_ongoing_call;

        if (state == 3) {
            labelResId = StringIds.notification_incoming_call;
        } else if (state == 7) {
            labelResId = StringIds.notification_on_hold;
        } else if (CallStateUtils.isDialing(state)) {
            labelResId = StringIds.notification_dialing;
        }
        return labelResId;
    }

    private Bitmap getLargeIcon(boolean isConference) {
        if (isConference) {
            BitmapFactory.decodeResource(context.getResources(), DrawableIds.picture_conference);
        }
        
        Bitmap largeIcon = drawableToBitmap(CallCardFragment.contactPhoto);
        
        if (largeIcon != null) {
            int largeIconHeight;
            int largeIconWidth;
            // Honeycomb and later read the size from android.R.dimen, older releases from the
            // app's own dimensions; getDimension returns pixels as a float, which the cast
            // truncates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                largeIconHeight = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
                largeIconWidth = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
            } else {
                largeIconHeight = (int) context.getResources().getDimension(DimenIds.notification_large_icon_height_ginger);
                largeIconWidth = (int) context.getResources().getDimension(DimenIds.notification_large_icon_width_ginger);
            }
            largeIcon = Bitmap.createScaledBitmap(largeIcon, largeIconWidth, largeIconHeight, false);
        } 

        return largeIcon;
    }

    /**
     * Each post starts from a fresh builder, so nothing set for an earlier state carries over. The
     * channel ID applies from Android 8.0 on; PRIORITY_HIGH sets the ranking on older releases.
     */
    private NotificationCompat.Builder createNotificationBuilder() {
        final String CHANNEL_ID = "com.ralvovo.labs.fakecall.CALL_NOTIFICATION";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        notificationBuilder.setUsesChronometer(true);
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        return notificationBuilder;
    }

    /**
     * State 7 gets the on-hold icon; every other state the regular call icon.
     */
    private int getSmallIconResId(int callState) {
        int resId;

        if (callState == 7) {
            resId = DrawableIds.stat_sys_phone_call_on_hold;
        } else {
            resId = DrawableIds.stat_sys_phone_call;
        }
        return resId;
    }
    
    public Intent createInCallIntent(boolean showDialpad) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // NEW_TASK is required because the launch comes from a PendingIntent rather than an
        // activity; EXCLUDE_FROM_RECENTS keeps the screen out of the recent tasks list, and
        // NO_USER_ACTION suppresses the user-leave-hint callback on the activity being paused.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(context, InCallActivity.class);
        return intent;
    }
    
    /**
     * Called when the call state changes; refreshes the notification.
     *
     * @param callState The current state of the call
     */
    public void onCallStateChanged(int callState) {
         Logger.debug(this, "onStateChange");

         refreshNotification(callState);
    }
    
    public void refreshNotification(int callState) {
        Logger.debug(this, "updateNotification");

        // Passing false means refreshes started here never attach a full-screen intent.
        updateInCallNotification(false, callState);
    }
}

/*
 * Sets up app-wide services when the process starts: crash reporting, the notification channels
 * for call notifications, and the mobile ads SDK. It runs the parent InCallApp setup first and
 * then these steps in order, so later code can post to the channels and load ads.
 */
package com.ralvovo.labs.fakecall;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.ralvovo.labs.answeringscreenkitkat.InCallApp;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends InCallApp {

    @Override
    public void onCreate() {
        super.onCreate();

        // disabled(false) keeps crash reporting on for every build.
        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsKit).build());

        // Notification channels exist only on API 26 and later; older versions post notifications
        // without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Notifications must use these exact ids to land in these channels. Once a channel
            // exists, creating it again leaves its importance and sound as they were, so changes
            // here don't reach apps already installed.
            String channelId = "com.ralvovo.labs.fakecall.CALL_NOTIFICATION";
            String channelName = "Call Notifications";
            NotificationChannel callNotificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // Both channels are silenced, so posting to them makes no channel sound.
            callNotificationChannel.setSound(null, null);
            manager.createNotificationChannel(callNotificationChannel);

            channelId = "com.ralvovo.labs.fakecall.CALL_NOTIFICATION_ON_SCREEN";
            channelName = "Call Notifications (On-Screen)";
            // High importance lets this channel's notifications pop up on screen, unlike the
            // default-importance channel above.
            callNotificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            callNotificationChannel.setSound(null, null);
            manager.createNotificationChannel(callNotificationChannel);
        }

        // Start AdMob
        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }
}

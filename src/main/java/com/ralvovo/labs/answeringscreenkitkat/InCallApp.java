package com.ralvovo.labs.answeringscreenkitkat;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Application base of the in-call screen. Its receiver takes the in-call notification's actions.
 */
public class InCallApp extends Application {

	/**
	 * Ends the running call when the ongoing notification's hang-up action is sent.
	 */
	public static class NotificationBroadcastReceiver extends BroadcastReceiver {
		static final String ACTION_HANG_UP_ONGOING_CALL = "com.android.incallui.ACTION_HANG_UP_ONGOING_CALL";

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug(this, "onReceive: " + intent.getAction());
			if (ACTION_HANG_UP_ONGOING_CALL.equals(intent.getAction())) {
				InCallActivity.hangUpRunningCall();
			}
		}
	}
}

package com.ralvovo.labs.answeringscreenkitkat;

import com.ralvovo.labs.fakecall.R;

/**
 * String resource ids of the in-call screen, one constant per string name, each taken from R.
 */
public final class StringIds {
	public static final int card_title_conf_call = R.string.card_title_conf_call;
	public static final int notification_action_end_call = R.string.notification_action_end_call;
	public static final int notification_dialing = R.string.notification_dialing;
	public static final int notification_incoming_call = R.string.notification_incoming_call;
	public static final int notification_on_hold = R.string.notification_on_hold;
	public static final int notification_ongoing_call = R.string.notification_ongoing_call;

	public StringIds() {
	}
}

package com.ralvovo.labs.answeringscreenkitkat;

import com.ralvovo.labs.fakecall.R;

/**
 * Dimension resource ids of the in-call screen, one constant per dimension name, each taken from R.
 */
public final class DimenIds {
	public static final int notification_large_icon_height_ginger = R.dimen.notification_large_icon_height_ginger;
	public static final int notification_large_icon_width_ginger = R.dimen.notification_large_icon_width_ginger;

	public DimenIds() {
	}
}

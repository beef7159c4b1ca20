package com.ralvovo.labs.answeringscreenkitkat;

import com.ralvovo.labs.fakecall.R;

/**
 * Drawable resource ids of the in-call screen, one constant per drawable name, each taken from R.
 */
public final class DrawableIds {
	public static final int picture_conference = R.drawable.picture_conference;
	public static final int stat_sys_phone_call = R.drawable.stat_sys_phone_call;
	public static final int stat_sys_phone_call_end = R.drawable.stat_sys_phone_call_end;
	public static final int stat_sys_phone_call_on_hold = R.drawable.stat_sys_phone_call_on_hold;

	public DrawableIds() {
	}
}

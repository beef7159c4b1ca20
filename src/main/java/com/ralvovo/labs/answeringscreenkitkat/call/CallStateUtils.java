package com.ralvovo.labs.answeringscreenkitkat.call;

/**
 * Rules over the call states that InCallNotificationController reads.
 */
public final class CallStateUtils {

	/**
	 * States 5 and 6 are the two dialing states.
	 */
	public static boolean isDialing(int state) {
		return state == 5 || state == 6;
	}
}

package com.ralvovo.labs.answeringscreenkitkat;

import android.util.Log;

/**
 * Log lines of the in-call screen. The tag is the given string, or the simple class name of the
 * given object.
 */
public final class Logger {

	private static String tag(Object who) {
		return who instanceof String ? (String) who : who.getClass().getSimpleName();
	}

	public static void debug(Object who, String message) {
		Log.d(tag(who), message);
	}

	public static void info(Object who, String message) {
		Log.i(tag(who), message);
	}

	public static void error(Object who, String message) {
		Log.e(tag(who), message);
	}
}

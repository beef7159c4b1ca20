/*
 * Holds two layout resource IDs as compile-time integer constants.
 */
package com.ralvovo.labs.answeringscreenkitkat;

public final class LayoutIds {
	public static final int main = 2131558403;
	public static final int incall_audio_mode_menu = 2131558400;
	
	public LayoutIds() {
	}
}

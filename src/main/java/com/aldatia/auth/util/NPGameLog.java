/*
 * Gates info and debug logging behind one static switch: i and d write to Android Log under the
 * caller's tag only after setDebugMode(true), and the switch itself is always logged.
 */
package com.aldatia.auth.util;

import android.util.Log;

public class NPGameLog {
	private static String tag = "NPGameLog";
	private static boolean Debugmode = false;

	public static void setDebugMode(boolean debugmode) {
		Log.d(tag, "Setting DebugMode to " + debugmode);
		Debugmode = debugmode;
	}

	public static void i(String tag, String msg) {
		if (Debugmode) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Debugmode) {
			Log.d(tag, msg);
		}
	}
}

/*
 * Forwards messages at five levels (v, d, i, w, e) to android.util.Log under the single tag
 * Const.DEBUG_TAG, so callers pass only the text.
 */
package com.syrovel.enny.common;

// Logging is compiled out unless Config.DEBUG is set
public class Log {

	public static void v(String message) {
		// The caller still builds the message string even when nothing is logged.
		if (Config.DEBUG) {
			android.util.Log.v(Const.DEBUG_TAG, message);
		}
	}

	public static void d(String message) {
		if (Config.DEBUG) {
			android.util.Log.d(Const.DEBUG_TAG, message);
		}
	}

	public static void i(String message) {
		if (Config.DEBUG) {
			android.util.Log.i(Const.DEBUG_TAG, message);
		}
	}

	public static void w(String message) {
		if (Config.DEBUG) {
			android.util.Log.w(Const.DEBUG_TAG, message);
		}
	}

	public static void e(String message) {
		if (Config.DEBUG) {
			android.util.Log.e(Const.DEBUG_TAG, message);
		}
	}
}

package com.dalleria.mvaccine.crypto;

import android.util.Log;

/** The library's debug log: messages and byte arrays (as hex) go to the Android log. */
public final class Logger {
	static final String TAG = "mvaccine";

	public static void log(String message) {
		// String.valueOf turns a null message into the text "null".
		Log.d(TAG, String.valueOf(message));
	}

	public static void log(String label, String message) {
		Log.d(TAG, label + message);
	}

	public static void log(String label, byte[] data) {
		// A null array is logged as the label followed by "null".
		Log.d(TAG, label + (data == null ? null : HexCodec.toLowerHex(data)));
	}

	/**
	 * debug, logMessage, logWith and saveBytes only forward to log; saveBytes stores nothing.
	 */
	public static void debug(String message) {
		log(message);
	}

	public static void logMessage(String message) {
		log(message);
	}

	public static void logWith(String label, String message) {
		log(label, message);
	}

	public static void saveBytes(String label, byte[] data) {
		log(label, data);
	}
}

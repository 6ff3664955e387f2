package com.solrelia.smartmedic;

import android.util.Log;

import com.solrelia.smartmedic.core.Constants;

/**
 * Debug log of the integrity checker: writes to the Android log while {@link Constants#debug} is set.
 */
public final class VLog {

    public static void log(String tag, String msg) {
        if (Constants.debug) {
            // String.valueOf logs a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(Object tag, String msg) {
        log(String.valueOf(tag), msg);
    }

    public static void i(String tag, String msg) {
        if (Constants.debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}

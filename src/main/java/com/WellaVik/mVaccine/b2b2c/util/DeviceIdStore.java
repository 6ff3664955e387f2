/*
 * Reads and writes a few values in the private SharedPreferences file named by PREFS. Every setter
 * uses apply(), so the value is visible to readers at once and written to disk in the background.
 * Missing keys read as an empty id, a banner index of -1 and a banner count of 1.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The package's preferences: device id, banner version, banner index and count; and hidden-string decoders. */
public final class DeviceIdStore {
    private static final String PREFS = "mvaccine";
    private static final String KEY_ID = "device_id";
    private static final String KEY_VERSION = "banner_version";
    private static final String KEY_BANNER_INDEX = "banner_index";
    private static final String KEY_BANNER_COUNT = "banner_count";

    /**
     * Fetched on each call; the system caches the SharedPreferences instance per file name, so
     * repeated calls are cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    public static void saveId(Context context, String id) {
        prefs(context).edit().putString(KEY_ID, id).apply();
    }

    public static void saveVersion(Context context, int version) {
        prefs(context).edit().putInt(KEY_VERSION, version).apply();
    }

    public static int getBannerIndex(Context context) {
        // -1 means no banner index has been stored yet.
        return prefs(context).getInt(KEY_BANNER_INDEX, -1);
    }

    public static void setBannerIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_BANNER_INDEX, index).apply();
    }

    public static int getBannerCount(Context context) {
        // Reads 1 until a count has been stored.
        return prefs(context).getInt(KEY_BANNER_COUNT, 1);
    }

    /** Hidden-string decoders: their key is not part of this source, so they pass their argument through. */
    public static String decode(String s) {
        return s;
    }

    public static String decodeKey(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String getValue(String s) {
        return s;
    }

    private DeviceIdStore() {
    }
}

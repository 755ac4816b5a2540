/*
 * Reads and writes single values in a private SharedPreferences file named "settings", opening it
 * by name on each call so callers need only a Context. Each getter passes its default straight to
 * SharedPreferences. Each put or remove opens an editor, changes one key and calls apply. A read
 * that follows in the same process therefore already sees the new value, while the disk write may
 * finish later.
 */
package com.mivevik.videoediting.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the app's one SharedPreferences file.
 */
public class Preferences {

    private static final String FILE_NAME = "settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when nothing is stored under key.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * -1 when nothing is stored under key.
     */
    public static int getInt(Context context, String key) {
        // A stored -1 cannot be told apart from a missing key; getIntWithDefault takes a default
        // that suits keys where -1 is a real value.
        return prefs(context).getInt(key, -1);
    }

    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static long getLongWithDefault(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}

/*
 * Wraps the app's default SharedPreferences with typed getters and setters for the keys below.
 * getInstance builds a new wrapper on every call, but every wrapper reads and writes the same
 * preference file, so a value set through one is seen through any other.
 */
package com.app.dev.team.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The recorder's settings, kept in the app's default shared preferences.
 */
public class SharedPreferenceUtils {

    public static final String STOP_OPTIONS = "stop_options";
    public static final String RESOLUTION = "resolution";
    public static final String BIT_RATE = "bit_rate";
    public static final String FRAME_RATE = "frame_rate";
    public static final String COUNTDOWN = "countdown";
    public static final String COUNTDOWN_ON = "countdown_on";

    private final SharedPreferences preferences;

    private SharedPreferenceUtils(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferenceUtils getInstance(Context context) {
        return new SharedPreferenceUtils(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}

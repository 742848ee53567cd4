package com.prisanex.skywallpaper.wallpaper.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prisanex.skywallpaper.wallpaper.AppConfig;

/**
 * The timer settings that SettingsActivity stores in the default preferences.
 */
public class PrefsUtil {
    public static final String KEY_TIMER_DURATION = "timer_duration";
    public static final String KEY_TIMER_MODE = "timer_mode";

    private static SharedPreferences preferences() {
        // Needs AppConfig.instance, so it only works after the Application is created.
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.instance);
    }

    /**
     * Countdown length in milliseconds; 0 turns the countdown off.
     */
    public static long getTimerDuration() {
        // List preferences store strings; a missing value means 0, the countdown off.
        return Long.parseLong(preferences().getString(KEY_TIMER_DURATION, "0"));
    }

    /**
     * "0" only counts down, "1" changes the wallpaper at the end.
     */
    public static String getTimerMode() {
        return preferences().getString(KEY_TIMER_MODE, "0");
    }
}

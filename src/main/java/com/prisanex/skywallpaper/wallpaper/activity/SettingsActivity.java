package com.prisanex.skywallpaper.wallpaper.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.prisanex.skywallpaper.wallpaper.R;
import com.prisanex.skywallpaper.wallpaper.util.PrefsUtil;

/**
 * Timer settings: the countdown duration and what happens at its end, as PrefsUtil reads them.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Only the duration has a listener. Its value arrives as the list entry's string of
        // milliseconds, e.g. "30000" for the second entry.
        findPreference(PrefsUtil.KEY_TIMER_DURATION).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // FullscreenImage reads its duration once; a change reaches it here.
                FullscreenImage.timerDuration = Long.parseLong((String) newValue);
                // True lets the preference store the new value.
                return true;
            }
        });
    }
}

/*
 * Wraps the context's default shared preferences in one field, so callers read and write settings
 * through it.
 */
package com.lanritia.videoaudiomixer.audiovideocutter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's default shared preferences.
 */
public class PreferenceHelper {
    final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}

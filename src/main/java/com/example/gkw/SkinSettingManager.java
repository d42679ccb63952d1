/*
 * Reads the saved skin index from the private skinSetting preferences and maps it through SKINS to
 * a theme style; the constructor opens the preferences once and getCurrentSkinRes reads them again
 * on every call.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The skin of the app: the index of the chosen skin is saved in SharedPreferences, and
 * getCurrentSkinRes gives its theme style (the default skin when none is saved).
 */
public class SkinSettingManager {

	public static final String SKIN_PREF = "skinSetting";
	public static final String SKIN_KEY = "skin_type";
	/**
	 * Theme styles indexed by the saved skin_type value; with a single entry only index 0 is
	 * valid.
	 */
	private static final int[] SKINS = { R.style.AppTheme };

	private SharedPreferences skinSettingPreference;

	public SkinSettingManager(Activity activity) {
		skinSettingPreference = activity.getSharedPreferences(SKIN_PREF, Context.MODE_PRIVATE);
	}

	public int getCurrentSkinRes() {
		int skin = skinSettingPreference.getInt(SKIN_KEY, 0);
		// An out-of-range index, such as 3 or -1, falls back to 0 instead of throwing
		// ArrayIndexOutOfBoundsException.
		if (skin < 0 || skin >= SKINS.length) {
			skin = 0;
		}
		return SKINS[skin];
	}
}

/*
 * Reads and writes string values in the default shared preferences, using as the key the string
 * resource whose id is passed.
 */
package kr.co.welletro.ecoepub3viewer.support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsStore extends ContextHolder {

	static private SharedPreferences prefs = null;

	private static SharedPreferences getPrefs() {
		if (prefs == null) {
			// Created lazily on first use, so the context must already be set by then.
			prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		}

		return prefs;
	}

	public static String getPref(int resId) {
		// Returns null when nothing is stored under the key.
		return getPrefs().getString(getContext().getString(resId), null);
	}

	public static void putPref(int resId, String value) {
		// commit writes synchronously; putting a null value removes the key.
		getPrefs().edit().putString(getContext().getString(resId), value).commit();
	}
}

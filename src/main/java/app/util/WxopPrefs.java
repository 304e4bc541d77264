/*
 * Reads and writes long, int and string values in a private preference file. Every key is built by
 * prefixing the suffix with "wxop_" and passing the result through KeyUtil.getKey. All access goes
 * through getPrefs, which holds the class lock while it refreshes the shared static handle.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class WxopPrefs {
	private static SharedPreferences prefs = null;

	public static long getLong(Context context, String suffix) {
		String newSuffix = "wxop_" + suffix;
		newSuffix = KeyUtil.getKey(context, newSuffix);
		// A key that was never written reads as 0.
		return getPrefs(context).getLong(newSuffix, 0);
	}

	/**
	 * defaultV is returned only when the derived key has no stored value.
	 */
	public static int getInt(Context context, String suffix, int defaultV) {
		String newSuffix = "wxop_" + suffix;
		newSuffix = KeyUtil.getKey(context, newSuffix);
		return getPrefs(context).getInt(newSuffix, defaultV);
	}

	// Re-opens the ".mta-wxop" file on every call and falls back to the default preferences.
	private static synchronized SharedPreferences getPrefs(Context context) {
		prefs = context.getSharedPreferences(".mta-wxop", Context.MODE_PRIVATE);
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs;
	}

	public static String getString(Context context, String suffix,
			String defaultV) {
		String newSuffix = "wxop_" + suffix;
		newSuffix = KeyUtil.getKey(context, newSuffix);
		return getPrefs(context).getString(newSuffix, defaultV);
	}

	public static void putLong(Context context, String suffix, long l) {
		String newSuffix = "wxop_" + suffix;
		newSuffix = KeyUtil.getKey(context, newSuffix);
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putLong(newSuffix, l);
		// commit blocks until the value is written to storage, so the new value is readable as
		// soon as this returns.
		editor.commit();
	}

	public static void putInt(Context context, String suffix, int l) {
		String newSuffix = "wxop_" + suffix;
		newSuffix = KeyUtil.getKey(context, newSuffix);
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(newSuffix, l);
		editor.commit();
	}

	public static void putString(Context context, String suffix, String l) {
		String newSuffix = "wxop_" + suffix;
		newSuffix = KeyUtil.getKey(context, newSuffix);
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(newSuffix, l);
		editor.commit();
	}
}

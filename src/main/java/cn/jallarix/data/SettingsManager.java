/*
 * Reads and writes the platform's settings in the default SharedPreferences of
 * MyApplication.getInstance(), so it works only after the application object exists. Unset values
 * read as false and as the empty string. Writes use commit, which saves synchronously before
 * returning.
 */
package cn.jallarix.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.jallarix.data.account.StatusMode;

/**
 * The push platform's settings, kept in the application's default preferences.
 */
public class SettingsManager {

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication
				.getInstance());
	}

	public static boolean eventsPersistent() {
		return preferences().getBoolean("events_persistent", false);
	}

	public static String statusText() {
		return preferences().getString("status_text", "");
	}

	public static void setStatusMode(StatusMode statusMode) {
		preferences().edit().putString("status_mode", statusMode.name()).commit();
	}

	public static void setStatusText(String statusText) {
		preferences().edit().putString("status_text", statusText).commit();
	}
}

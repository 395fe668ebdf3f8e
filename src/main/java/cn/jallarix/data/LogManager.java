/*
 * Writes info and warning lines to the Android log. A String argument is used as the tag as given;
 * any other object is tagged with its class's simple name.
 */
package cn.jallarix.data;

import android.util.Log;

public class LogManager {

	private static String tag(Object obj) {
		return obj instanceof String ? (String) obj : obj.getClass().getSimpleName();
	}

	public static void i(Object obj, String message) {
		Log.i(tag(obj), message);
	}

	public static void w(Object obj, String message) {
		Log.w(tag(obj), message);
	}
}

package cn.jallarix.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/**
	 * A meta-data value of the application from the manifest, or the default when it has none.
	 */
	public static String getMetaDataValue(Context context, String name,
			String def) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A key that is present but null also gives def; numbers and booleans come back
			// through toString().
			if (info.metaData != null && info.metaData.get(name) != null) {
				return info.metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package is only logged, and def is returned.
			e.printStackTrace();
		}
		return def;
	}
}

/*
 * Holds the installed package's versionCode in VERSION once initAppData has run. Before that, or
 * if the package lookup fails, VERSION stays 0.
 */
package com.jalrera;

import android.content.Context;
import android.content.pm.PackageManager;

public class Config {

	/** 当前安装包的版本号，随每个请求发给服务器 */
	public static int VERSION = 0;

	public static void initAppData(Context context) {
		try {
			VERSION = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Reports whether external storage is currently mounted with read and write access.
 */
package com.pz.kd.util;

import android.os.Environment;

public class SDCardTools {
	/**
	 * 检查SDCard是否可用
	 * @return 可用返回true，否则返回false
	 */
	public static boolean hasSdcard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}

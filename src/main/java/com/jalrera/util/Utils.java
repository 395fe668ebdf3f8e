/*
 * Stateless string helpers: one rewrites a compact timestamp into a readable form, the other turns
 * null-like values into an empty string.
 */
package com.jalrera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class Utils {

	/**
	 * Converts "yyyyMMddHHmmss" text into "yyyy-MM-dd HH:mm:ss". Null, empty or unparsable input
	 * returns "".
	 */
	public static String changeDate(String data) {
		String result = "";
		if (data != null && !"".equals(data)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			try {
				result = df1.format(df.parse(data));
			} catch (ParseException e) {
			}
		}
		return result;
	}

	// 如果为null或等于"null",则替换为""返回
	public static String getString(String data) {
		// Null, "" and the literal text "null" all come back as "".
		if (data == null || "".equals(data) || "null".equals(data)) {
			data = "";
		}
		return data;
	}
}

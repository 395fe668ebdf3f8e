/*
 * A single static check of mobile-number text; null gives false.
 */
package com.pz.kd.util;

public class NumberUtil {

	/**
	 * 是否为大陆手机号：1开头，第二位3到9，共11位数字
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}

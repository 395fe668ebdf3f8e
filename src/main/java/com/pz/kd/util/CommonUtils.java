/*
 * Throttles repeated actions. Each check compares the current time with the last accepted click
 * and returns true when the gap is inside its window: 3 s, 5 min or 500 ms.
 */
package com.pz.kd.util;

public class CommonUtils {
	
	/**
	 * Shared by all three checks, so a click accepted by one starts the window for the others too.
	 */
	private static long lastClickTime;
	/**
	 * 3秒刷新一次，防止多次快速点击
	 */
	public static boolean isFastDoubleClick3000() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    // A rejected click leaves the timestamp unchanged, so the window runs from the last
	    // accepted click. A zero or negative gap counts as accepted.
	    if ( 0 < timeD && timeD < 3000) {   
	        return true;   
	    }  
	    lastClickTime = time; 
	    return false;   
	}
	public static boolean isFastDoubleClick300000() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// The window is 300000 ms (five minutes).
		if ( 0 < timeD && timeD < 300000) {   
			return true;   
		}  
		lastClickTime = time; 
		return false;   
	}
	public static boolean isFastDoubleClick500() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 500) {   
			return true;   
		}  
		lastClickTime = time; 
		return false;   
	}
}

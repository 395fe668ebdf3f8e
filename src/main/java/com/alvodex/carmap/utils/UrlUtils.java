/*
 * Holds the server base address and the endpoint AllActivity posts to.
 */
package com.alvodex.carmap.utils;

public class UrlUtils {
	
	public final static String IP = "http://192.168.1.166:8080";

	public final static String getAll = IP+"/stock/appMap/test.do"; 
	
}

/*
 * Turns a dictation JSON result into plain text, joining the words in the order the array lists
 * them.
 */
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析听写结果：把ws[i].cw[0].w依次连起来，解析不了时返回""
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// Only candidate 0 of each word is used. A word whose cw array is empty throws, so
				// the whole result becomes empty.
				ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return ret.toString();
	}
}

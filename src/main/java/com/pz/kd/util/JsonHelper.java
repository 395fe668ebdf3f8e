package com.pz.kd.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器JSON解析. Every value comes back as text: a nested object or array as its JSON text (so
 * callers can parse "data" again), numbers and booleans as written, JSON null as "null". Empty,
 * null or "null" input gives an empty, modifiable result.
 */
public class JsonHelper {

	public static Map<String, String> toMap(String json) throws JSONException {
		// HashMap keeps no key order, so callers must look values up by name, not by position.
		Map<String, String> map = new HashMap<String, String>();
		if (json == null || "".equals(json) || "null".equals(json)) {
			return map;
		}
		return toMap(new JSONObject(json));
	}

	private static Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<?> keys = object.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// A nested object or array turns into its JSON text here, which is what lets a caller
			// pass a value such as "data" back to toMap or toMapList.
			map.put(key, String.valueOf(object.get(key)));
		}
		return map;
	}

	public static List<Map<String, String>> toMapList(String json) throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (json == null || "".equals(json) || "null".equals(json)) {
			return list;
		}
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws if any element is not an object, so one such element fails the
			// whole list.
			list.add(toMap(array.getJSONObject(i)));
		}
		return list;
	}
}

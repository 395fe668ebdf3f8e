/*
 * Interprets JSON server responses parsed by JsonHelper.toMap. Each method first skips empty, null
 * or literal "null" input, then reads the message, success or data field, and some of them show
 * the message as a short Toast. A parse failure is printed and the method returns its default,
 * false or "".
 */
package com.pz.kd.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONException;

public class MessageUtil {
	public static void showToast(String return_data_, Context mContext) {
		// The "" test comes first, yet a null input still reaches the null check, because
		// "".equals(null) is false.
		if (!"".equals(return_data_) && return_data_ != null
				&& !"null".equals(return_data_)) {
			try {
				Map<String, String> datamap = JsonHelper
						.toMap(return_data_);
				// A message is shown only when it is present and is neither empty nor the text
				// "null".
				if (!"".equals(datamap.get("message"))
						&& datamap.get("message") != null
						&& !"null".equals(datamap.get("message")))
					Toast.makeText(mContext, datamap.get("message"),
							Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public static boolean showToastReturnSucess(String return_data_, Context mContext) {
		boolean result = false;
		if (!"".equals(return_data_) && return_data_ != null
				&& !"null".equals(return_data_)) {
			try {
				Map<String, String> datamap = JsonHelper
						.toMap(return_data_);
				if (!"".equals(datamap.get("message"))
						&& datamap.get("message") != null
						&& !"null".equals(datamap.get("message")))
					Toast.makeText(mContext, datamap.get("message"),
							Toast.LENGTH_SHORT).show();
				// Only the exact string "true" counts as success; a missing field gives false.
				result = "true".equals(datamap.get("success")) ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public static boolean noShowToastReturnSucess(String return_data_, Context mContext) {
		boolean result = false;
		if (!"".equals(return_data_) && return_data_ != null
				&& !"null".equals(return_data_)) {
			try {
				Map<String, String> datamap = JsonHelper
						.toMap(return_data_);
				result = "true".equals(datamap.get("success")) ? true : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public static String noShowToastAndReturnData(String return_data_, Context mContext) {
		String result = "";
		if (!"".equals(return_data_) && return_data_ != null
				&& !"null".equals(return_data_)) {
			try {
				Map<String, String> datamap = JsonHelper
						.toMap(return_data_);
				// The data value is returned as its raw map string, or "" when it is missing,
				// empty or "null".
				if (!"".equals(datamap.get("data"))
						&& datamap.get("data") != null
						&& !"null".equals(datamap.get("data"))) {
					result = datamap.get("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static String showToastAndReturnData(String return_data_, Context mContext) {
		String result = "";
		if (!"".equals(return_data_) && return_data_ != null
				&& !"null".equals(return_data_)) {
			try {
				Map<String, String> datamap = JsonHelper
						.toMap(return_data_);
				if (!"".equals(datamap.get("data"))
						&& datamap.get("data") != null
						&& !"null".equals(datamap.get("data"))) {
					// The message is shown whether or not data is present; the branch only decides
					// whether data is returned.
					if (!"".equals(datamap.get("message"))
							&& datamap.get("message") != null
							&& !"null".equals(datamap.get("message")))
						Toast.makeText(mContext, datamap.get("message"),
								Toast.LENGTH_SHORT).show();
					result = datamap.get("data");
				} else {
					if (!"".equals(datamap.get("message"))
							&& datamap.get("message") != null
							&& !"null".equals(datamap.get("message")))
						Toast.makeText(mContext, datamap.get("message"),
								Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
}

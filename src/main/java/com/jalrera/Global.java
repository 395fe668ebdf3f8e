/*
 * Holds app-wide constants and shared static state: server base addresses and the service URLs
 * built from them, a run of distinct integer codes used as handler message types and call IDs, the
 * user's last coordinates and refresh flags, and a cached typeface. The integer codes all come
 * from one counter in declaration order, and BaseActivity's handler compares incoming messages
 * against them. debug and changeFonts are static helpers that need no instance.
 */
package com.jalrera;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Global
{
	public static final String BASE_RES_URL_TEST = "http://www.courier-res.example";
	public static final String BASE_RES_POST_TEST = "";

	public static final String BASE_RES_URL_TEST_ONLINE = "http://www.courier-res.example";

	public static final String BASE_RES_URL = "http://www.courier-res.example";
	public static final String BASE_RES_POST = "";

	public static final String BASE_APP_URL_TEST = "http://192.168.1.6:8080/kd";
	public static final String BASE_APP_POST_TEST = "";

	public static final String BASE_APP_URL_TEST_ONLINE = "http://203.0.113.40:80/kd";

	/** 移动终端APP_URL服务 */
	public static final String BASE_APP_URL = "http://app.courier.example";
	public static final String BASE_APP_POST = "";

	/** 项目服务地址 */
	public static final String APP_URL_TEST = BASE_APP_URL_TEST + "/bplat/serviceEntrance.pz?1=1";
	/**
	 * Like APP_URL_TEST above, each service URL joins its base address to the same entrance path
	 * when the class is initialised.
	 */
	public static final String APP_URL_TEST_ONLINE = BASE_APP_URL_TEST_ONLINE + "/bplat/serviceEntrance.pz?1=1";
	public static final String APP_URL = BASE_APP_URL + "/bplat/serviceEntrance.pz?1=1";

	
	/**
	 * Counter for the codes below: each FIRST_VAL++ yields the current value and then increments
	 * it, so UPDATA_UI_LOGIN_PASS is 13, WHAT_CLOSE_ACTIVITY is 17 and CALL_FUNCTION is 25, and
	 * every code is distinct. Because the values come from a side effect, they are not
	 * compile-time constants and cannot be switch case labels, which is why the handler uses an
	 * if/else chain. Every value shifts whenever a line is inserted or moved, and changing
	 * FIRST_VAL after class init affects none of them.
	 */
	public static int FIRST_VAL = 13;
	public static final int UPDATA_UI_LOGIN_PASS = FIRST_VAL++;
	public static final int REQ_FOR_REGISTER_SUCCESS = FIRST_VAL++;
	public static final int REQ_FOR_LOGIN_SUCCESS = FIRST_VAL++;
	public static final int RESULT_LOGIN_ERROR = FIRST_VAL++;
	public static final int WHAT_CLOSE_ACTIVITY = FIRST_VAL++;
	public static final int WHAT_UPDATE_IMG = FIRST_VAL++;
	public static final int WHAT_SHOW_PROGRESS_DIALOG = FIRST_VAL++;
	public static final int WHAT_CANCEL_DIALOG = FIRST_VAL++;
	public static final int CALL_IMG_LOADED = FIRST_VAL++;
	public static final int SHOW_TOAST_TEXT = FIRST_VAL++;
	public static final int WHAT_CALL_FUNCTION = FIRST_VAL++;
	public static final int WHAT_SHOW_TOAST_TEXT = FIRST_VAL++;

	/**
	 * BaseActivity's handler treats this code as a request to run call, with arg1 as the call ID
	 * and obj as the argument array.
	 */
	public static final int CALL_FUNCTION = FIRST_VAL++;
	
	/**
	 * These later codes share the same counter, so none of them equals any message type declared
	 * above.
	 */
	public static final int CALL_GET_NEAR_KD_MSG = FIRST_VAL++;
	public static final int CALL_UPDATA_MAP_MARK = FIRST_VAL++;
	public static final int CALL_UPDATA_KD_MSG_UI = FIRST_VAL++;

	public static final int CALL_GET_KD = FIRST_VAL++;
	
	public static final int CALL_CALL_USER_MLBL_ONCLICK = FIRST_VAL++;
	public static final int CALL_CALL_USER_MLBL_ONCLICK_MY_GET_KD = FIRST_VAL++;

	public static final int CALL_NEAR_KD_ITEM_ONCLICK = FIRST_VAL++;

	public static final int CALL_LOGIN_GOTO_KD_COM_ONCLICK = FIRST_VAL++;
	
	public static final int CALL_LOGIN_GOTO_KD_MAP_ONCLICK = FIRST_VAL++;

	public static final int CALL_LOGIN_GOTO_KD_SMS_ONCLICK = FIRST_VAL++;

	public static final int REQ_FOR_REFUSH_MAP = FIRST_VAL++;
	
	public static final int CALL_CANCEL_MY_GET_KD = FIRST_VAL++;

	public static final int CALL_MY_GET_KD_SUCCESS = FIRST_VAL++;
	
	public static final int CALL_MBL_SUCCESS = FIRST_VAL++;

	public static final int CALL_MBL__LOGIN_SUCCESS = FIRST_VAL++;
	
	public static final int CALL_MBL_HISTORY_SUCCESS = FIRST_VAL++;
	public static final int CALL_MBL_HISTORY_MBL = FIRST_VAL++;

	
	public static final int CALL_GET_XIAOQU_MSG = FIRST_VAL++;
	
	public static final int CALL_GET_XIAOQU_SUCCESS = FIRST_VAL++;
	
	public static final int REQ_FOR_SET_MY_XIAOQU = FIRST_VAL++;

	public static final int CALL_KDY_SET_XIAOQU = FIRST_VAL++;
	

	public static final int CALL_WEIXIN_NEXT = FIRST_VAL++;

	public static final int CALL_WEIXIN_NEXT_TWO = FIRST_VAL++;

	public static final int CALL_UPDATA_NEAR_KD = FIRST_VAL++;
	
	public static final int CALL_REGISTER_REQUEST_CODE = FIRST_VAL++;
	
	public static final int SAVE_REGISTER_USERNAME_OR_PASS = FIRST_VAL++;

	public static final int CALL_GET_ALERT_DIALOG_ITEM = FIRST_VAL++;

	public static final int REQ_FOR_PAY_CHECK = FIRST_VAL++;
	
	
	public static final int REQ_FOR_BLD_CHECK = FIRST_VAL++;

	public static final int REQ_FOR_SMS_KDCOM_CHECK = FIRST_VAL++;
	public static final int REQ_FOR_SMS_MOBAN_CHECK = FIRST_VAL++;

	public static final int REQ_FOR_CALL_BACK = FIRST_VAL++;

	public static final int SET_KD_COMPANY = FIRST_VAL++;
	
	
	/**
	 * Null until assigned; the coordinates are kept as strings, not numbers.
	 */
	public static String userLatitude = null;
	public static String userLongitude = null;
	public static boolean isRefreshList = false;

	public static boolean isRefreshMap = false;

	/**
	 * Loaded from the app's assets on the first changeFonts call and reused afterwards.
	 */
	public static Typeface tf;
	
	public static void debug(Object info) {

		// A null argument logs nothing; otherwise its toString is logged at debug level under a
		// fixed tag.
		if (info != null) {
			Log.d("xiaoshi", info.toString());
		}

	}

	/**
	 * Walks root depth-first: each TextView child gets the typeface and each nested ViewGroup is
	 * recursed into; an empty group changes nothing.
	 */
	public static void changeFonts(ViewGroup root, Context act) {
		if (tf == null) {
			// The context is needed only for its assets, and only on this first load.
			tf = Typeface.createFromAsset(act.getAssets(), "mnjxy.TTF");
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			final View v = root.getChildAt(i);
			if (v instanceof TextView) {
				final TextView tv = (TextView) v;
				tv.setTypeface(tf);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(tf);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(tf);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v, act);
			}
		}
	}

}

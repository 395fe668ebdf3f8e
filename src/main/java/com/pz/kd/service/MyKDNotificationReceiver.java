/*
 * Handles push broadcasts from the androidpn client. When a notification is shown, it reports
 * receipt to the server on a background runner. When one is clicked, it parses the notification
 * URI as JSON and opens an activity chosen by its type field. Bind, cleared and receive broadcasts
 * are accepted and do nothing.
 */
package com.pz.kd.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jallarix.data.MyApplication;

import com.jalrera.activity.MyGetKdActivity;
import com.jalrera.activity.MyMessageActivity;
import com.fenrevio.xiaoshiqy.MainActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.Map;

import org.json.JSONException;

public class MyKDNotificationReceiver extends BroadcastReceiver {

	/**
	 * Routes by the "type" value of the JSON in uri: "2" opens MainActivity on the check tab, "4"
	 * and "6" open MyGetKdActivity, and any other value opens MyMessageActivity; title and message
	 * are not used.
	 */
	public void onNotificationClicked(Context context, String title,
			String message, String uri) {
		Map<String, String> messageinfo;
		try {
			messageinfo = JsonHelper.toMap(uri);
			String type = messageinfo.get("type");
			// A missing, empty or literal "null" type opens nothing.
			if (type == null || "".equals(type) || "null".equals(type)) {

			} else {
				if ("2".equals(type)) {// 客户端盘点提醒
					Intent i = new Intent(context.getApplicationContext(),
							MainActivity.class);
					// NEW_TASK is needed because the activity is started from the application
					// context, which is not an activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The tab resource id goes in as a string, converted by appending "".
					i.putExtra("currentabhost", R.id.tab_kdcheck + "");
					context.getApplicationContext().startActivity(i);
				} else if ("4".equals(type)) {// 客户端有新的快递发送待领取
					Intent intent = new Intent(context.getApplicationContext(),
							MyGetKdActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(intent);
				} else if ("6".equals(type)) {// 客户端快递业务状态更新
					Intent intent = new Intent(context.getApplicationContext(),
							MyGetKdActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(intent);
				} else {// 其余的操作都是显示消息
					Intent i = new Intent(context.getApplicationContext(),
							MyMessageActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(i);
				}
			}
		} catch (JSONException e) {
			// Unparsable JSON is logged, and nothing opens.
			e.printStackTrace();
		}

	}

	/**
	 * 获取当前栈顶的Activity名
	 */
	private String getRunningActivityName(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the most recent task and returns the class name of its top activity.
		return activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("org.androidpn.client.NOTIFICATION_BIND".equals(action)) {

		} else if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
			// 显示消息
			final String id = intent
					.getStringExtra("NOTIFICATION_ID");

			// The server call runs through runInBackground instead of onReceive, which runs on the
			// main thread.
			MyApplication.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					String return_data_ = "";
					// Marks the pushed message with this id as received on the server; the reply
					// is only printed.
					String param_ = "&class=com.pz.pz_message_service.PzMessageServiceAction&method=notifymessage&receive=1&pms_state=1&pms_uiid="
							+ id;
					return_data_ = ServerUtil.executeGet(param_, SysPreference
							.getInstance(context).isWorkTestModel());
					System.out.println(return_data_ + "::"
							+ SysPreference.getInstance(context).isWorkTestModel());
				}

			});
		} else if ("org.androidpn.client.NOTIFICATION_CLICKED".equals(action)) {
			String notificationTitle = intent
					.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent
					.getStringExtra("NOTIFICATION_MESSAGE");
			String notificationUri = intent
					.getStringExtra("NOTIFICATION_URI");
			// Only the URI extra drives which screen opens.
			onNotificationClicked(context, notificationTitle, notificationMessage,
					notificationUri);

		} else if ("org.androidpn.client.NOTIFICATION_CLEARED".equals(action)) {
		} else if ("org.androidpn.client.NOTIFICATION_RECEIVE".equals(action)) {
		}

	}
}

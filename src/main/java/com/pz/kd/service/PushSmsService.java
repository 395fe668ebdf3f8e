/*
 * Fetches a list from the server once each time this service is created. onCreate starts MyThread,
 * which writes the request text and type into fields and starts a request thread from runnable.
 * That thread posts the raw reply to handler. handler reads the type field and parses the reply as
 * JSON, then parses its "data" entry as a map list when that entry is present.
 */
package com.pz.kd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.ServerUtil;

import java.util.Map;

import org.json.JSONException;

public class PushSmsService extends Service {

	private MyThread myThread;
	private NotificationManager manager;
	private PendingIntent pi;
	private Notification notification;
	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mContext = this;
		myThread = new MyThread();
		// One fetch per created instance; nothing repeats it.
		myThread.start(); // 启动线程
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void notification(String content, String number, String date) {

	}

	private class MyThread extends Thread {
		@Override
		public void run() {
			// Both fields are written before the request thread starts, so runnable reads these
			// values.
			param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=findKdAllKDForClient&pkst_noid=";
			type = 2;
			new Thread(runnable).start();
		}
	}

	private String param_;
	private int type = 0;

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_);
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", return_data_);
			msg.setData(b);
			// msg.what is left at 0; handler reads the type field instead.
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			// The switch reads the shared type field at handling time, not a value carried in the
			// message.
			switch (type) {
			case 2:
				// An empty, null or literal "null" reply is skipped without parsing.
				if (!"".equals(return_data_) && return_data_ != null && !"null".equals(return_data_)) {
					try {
						Map<String, String> datamap = JsonHelper.toMap(return_data_);
						// The "data" entry gets the same empty, null and "null" test before the
						// second parse.
						if (!"".equals(datamap.get("data")) && datamap.get("data") != null && !"null".equals(datamap.get("data"))) {
							JsonHelper.toMapList(datamap.get("data"));
						}
					} catch (JSONException e) {
						// Malformed JSON is logged, and handling ends there.
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}

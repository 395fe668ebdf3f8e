/*
 * Runs a sticky background service that polls a server on a one-second tick and raises a
 * sound-and-vibration notification when a poll reports pending work. onCreate builds the shared
 * notification and starts NoticeRefreshThread, which counts seconds and calls a check method
 * whenever a counter reaches its period. Each check gates on the hour of day and a stored user id,
 * writes the request text and a type code into fields, and starts a thread from runnable(). That
 * thread fetches the reply and posts it to handler, which picks the target activity, text and
 * sound by the type code.
 */
package com.pz.kd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fenrevio.xiaoshiqy.MainActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.list.KdListActivity;
import com.pz.kd.task.KdTaskActivity;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.Date;

public class AutoRunService extends Service {

	private Context mContext;
	private NoticeRefreshThread noticeRefreshThread;
	/**
	 * Seconds since the last ifFinishCheck call; the tick loop resets it to 0 at 600, so that
	 * check runs about every ten minutes.
	 */
	private int stayseconds_check = 0;
	/**
	 * Seconds counter for checkIfExistKdNotDealForClient, reset at 300: the first call comes 150
	 * ticks after start, then every 300 ticks.
	 */
	private int stayseconds_kdnotdeal = 150;
	/**
	 * Every alert notifies under this one id, so a new alert replaces the one already shown.
	 */
	private static final int NOTIFICATION_STATE = 1;
	/**
	 * One Notification shared by all alerts; handler overwrites its ticker and event info before
	 * each notify.
	 */
	private Notification notification;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Intent intent;
	private Uri sound;

	/**
	 * Request text and type code handed from a check method to runnable(), which copies both when
	 * it is called.
	 */
	private String param_;
	private int type = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		Log.d("com.pz.kd", "服务已启动");
		// Polling starts here once per service instance; onStartCommand starts nothing more.
		startnotice();
	}

	private void startnotice() {
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		intent = new Intent(mContext, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		notification = new Notification();
		notification.icon = R.drawable.kd_notice;
		notification.sound = sound;
		// The pattern starts with a 1000 ms pause, then alternates 1000 ms on and 1000 ms off,
		// giving three vibrations.
		notification.vibrate = new long[] { 1000, 1000, 1000, 1000, 1000, 1000 };
		noticeRefreshThread = new NoticeRefreshThread();
		noticeRefreshThread.start();
	}

	private void initlogs() {

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interrupt ends NoticeRefreshThread through its catch; request threads already
		// started still run and post to handler.
		noticeRefreshThread.interrupt();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and restarts polling.
		return START_STICKY;
	}

	@SuppressWarnings("deprecation")
	private boolean ifFinishCheck() {
		boolean ifsleep = true;
		Date now = new Date();
		// getHours gives the local hour 0 to 23, so 17 < h < 21 covers 18:00 to 20:59.
		int hours = now.getHours();
		if (hours > 17 && hours < 21) {
			ifsleep = false;
		}
		if (!ifsleep) {
			String userid = MyPreference.getInstance(mContext).getCurrentUserID();
			// No poll when no user is stored, including when the stored id is the literal text
			// "null".
			if (userid != null && !"".equals(userid) && !"null".equals(userid)) {
				// The two checks' ticks are kept half a period apart (stayseconds_kdnotdeal starts at
				// 150); each request takes its own param_ and type when its thread is made.
				param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=checkIfExistKdNotCheck"
						+ ServerUtil.addparams(mContext);
				type = 2;
				Thread thread = new Thread(runnable());
				thread.start();
			}
		}
		// Returns false in every case; the tick loop ignores the result.
		return false;
	}

	/**
	 * 查询是否存在未接收的派单信息
	 */
	@SuppressWarnings("deprecation")
	private boolean checkIfExistKdNotDealForClient() {
		boolean ifworktime = false;
		Date now = new Date();
		int hours = now.getHours();
		// Hours 10 to 22, so polls run from 10:00 to 22:59.
		if (hours > 9 && hours < 23) {
			ifworktime = true;
		}
		if (ifworktime) {
			String userid = MyPreference.getInstance(mContext).getCurrentUserID();
			if (userid != null && !"".equals(userid) && !"null".equals(userid)) {
				param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=checkIfExistKdNotDealForClient"
						+ ServerUtil.addparams(mContext);
				type = 3;
				Thread thread = new Thread(runnable());
				thread.start();
			}
		}
		return false;
	}

	/**
	 * 查询是否存在未处理的任务
	 */
	@SuppressWarnings("deprecation")
	private boolean checkIfExistTaskNotDealForClient() {
		boolean ifworktime = false;
		Date now = new Date();
		int hours = now.getHours();
		if (hours > 9 && hours < 23) {
			ifworktime = true;
		}
		if (ifworktime) {
			String userid = MyPreference.getInstance(mContext).getCurrentUserID();
			if (userid != null && !"".equals(userid) && !"null".equals(userid)) {
				param_ = "&class=com.pz.pz_kd_question.Pz_kd_questionA&method=checkIfExistTaskNotDealForClient"
						+ ServerUtil.addparams(mContext);
				type = 4;
				Thread thread = new Thread(runnable());
				thread.start();
			}
		}
		// Returns whether the hour is in the window, whether or not a request was sent.
		return ifworktime;
	}

	private class NoticeRefreshThread extends Thread {
		@Override
		public void run() {
			// Runs until onDestroy interrupts it.
			while (true) {
				try {
					// Each pass sleeps 1000 ms, so a count of 600 is about ten minutes, plus the
					// time the checks spend starting their threads.
					stayseconds_check++;
					stayseconds_kdnotdeal++;
					if (stayseconds_check == 600) {
						stayseconds_check = 0;
						ifFinishCheck();
					}
					if (stayseconds_kdnotdeal == 300) {
						stayseconds_kdnotdeal = 0;
						checkIfExistKdNotDealForClient();
					}
					// An interrupt from onDestroy ends this sleep, or the next one at once, and the
					// catch below then ends the thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Runs the network call off the main thread and hands the raw reply to handler through the
	 * "value" key, with the request's type as msg.what.
	 */
	Runnable runnable() {
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			String return_data_ = "";
			// Blocking network call, made here off the main thread; the second argument passes the
			// stored test-mode flag.
			return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("value", return_data_);
			msg.setData(b);
			// msg.what carries the type, so handler can tell which check a reply answers even when
			// replies arrive out of order.
			msg.what = type;
			handler.sendMessage(msg);
		}
	};
	}

	/**
	 * Chooses the alert by the type of the request that the reply answers.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (msg.what) {
			case 2:
				// An alert is raised only when MessageUtil.noShowToastReturnSucess accepts the
				// reply; other replies raise nothing.
				if (MessageUtil.noShowToastReturnSucess(return_data_, mContext)) {
					Intent intent = new Intent(mContext, MainActivity.class);

					Bundle b = new Bundle();
					b.putString("a", "a");
					intent.putExtras(b);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							mContext, 0, intent, 0);
					notification.tickerText = "有数据未盘点";
					// 3.1 将Notification 和 pendingIntent 进行绑定
					notification.setLatestEventInfo(mContext, "数据盘点预警通知",
							"有数据未盘点，请尽快盘点!", pendingIntent);
					notificationManager.notify(NOTIFICATION_STATE, notification);
					// MediaPlayer.create returns a prepared player, so start plays the sound at
					// once.
					MediaPlayer mediaPlayer = MediaPlayer.create(mContext,
							R.raw.waitcheck);
					mediaPlayer.start();
				}
				break;
			case 3:
				// Same steps as case 2, opening KdListActivity and playing the kdupdate sound.
				if (MessageUtil.noShowToastReturnSucess(return_data_, mContext)) {
					Intent intent = new Intent(mContext, KdListActivity.class);

					Bundle b = new Bundle();
					b.putString("a", "a");
					intent.putExtras(b);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							mContext, 0, intent, 0);
					notification.tickerText = "快递信息有更新";
					// 3.1 将Notification 和 pendingIntent 进行绑定
					notification.setLatestEventInfo(mContext, "快递信息有更新通知",
							"快递信息有更新，请及时查看!", pendingIntent);
					notificationManager.notify(NOTIFICATION_STATE, notification);
					MediaPlayer mediaPlayer = MediaPlayer.create(mContext,
							R.raw.kdupdate);
					mediaPlayer.start();
				}
				break;
			case 4:
				// Same steps as case 2, opening KdTaskActivity and playing the waitdeal sound.
				if (MessageUtil.noShowToastReturnSucess(return_data_, mContext)) {
					Intent intent = new Intent(mContext, KdTaskActivity.class);

					Bundle b = new Bundle();
					b.putString("a", "a");
					intent.putExtras(b);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							mContext, 0, intent, 0);
					notification.tickerText = "有业务待办理";
					// 3.1 将Notification 和 pendingIntent 进行绑定
					notification.setLatestEventInfo(mContext, "有业务待办理通知",
							"有派件信息更新需要办理，请及时查看!", pendingIntent);
					notificationManager.notify(NOTIFICATION_STATE, notification);
					MediaPlayer mediaPlayer = MediaPlayer.create(mContext,
							R.raw.waitdeal);
					mediaPlayer.start();
				}
				break;
			}
		}
	};

}

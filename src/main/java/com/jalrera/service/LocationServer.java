/*
 * Unbound background service that follows the device with a Baidu LocationClient and uploads the
 * position for the current user. onCreate picks day or night mode from the hour and starts the
 * client. Each fix reaches MyLocationListener, which handles at most one fix per minute. The
 * listener restarts the client with a new interval when day turns to night or back, and calls
 * setLocation for the first fix or after a move of 200 m or more. setLocation builds the request
 * into param_ and runs runnable on a new thread. The runnable posts the reply to handler, which
 * reads it and does nothing further.
 */
package com.jalrera.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalrera.Global;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.Date;

public class LocationServer extends Service {

	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Static, so its value is shared by every instance of the service. It is true for hours 0–6
	 * and 21–23.
	 */
	private static boolean isNight = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		SDKInitializer.initialize(getApplicationContext());
		Date date = new Date(System.currentTimeMillis());

		// The non-short-circuit | gives the same result as || here. For example, 06:30 gives hour
		// 6, which is night, while 20:59 gives hour 20, which is day.
		if (date.getHours() < 7 | date.getHours() > 20) {
			isNight = true;
		} else {
			isNight = false;
		}
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		startLocationClient();

	}

	@Override
	public void onDestroy() {
		// 服务停止时停止定位
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	private void startLocationClient() {
		// Stopping first lets the new scan span take effect on restart. The listener calls this
		// too when the mode flips.
		mLocationClient.stop();
		LocationClientOption option = new LocationClientOption();
		if (isNight) {
			// At night the span is 3,600,000 ms (one hour) in battery-saving mode. By day it is
			// 120,000 ms (two minutes) at high accuracy.
			option.setScanSpan(3600 * 1000);
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 省电模式，每小时一次
		} else {
			option.setScanSpan(60 * 1000 * 2);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度，两分钟一次
		}
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Written by setLocation on the main thread and read by runnable on a worker thread.
	 */
	private String param_;
	private int type = 0;
	Runnable runnable = new Runnable() { // 在新线程中上传位置数据

		@Override
		public void run() {
			// The network call runs off the main thread. Its reply is handed over in a Bundle
			// under "value".
			String return_data_ = ServerUtil.executeGet(
					param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
			android.os.Message msg = new android.os.Message();
			Bundle b = new Bundle();
			b.putString("value", return_data_);
			msg.setData(b);
			handler.sendMessage(msg);
			// 向handler发消息
		}
	};

	/**
	 * Built with the no-argument Handler constructor while the service object is created, so
	 * handleMessage runs on that thread's looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// 上传结果不做处理
			msg.getData().getString("value");
		}
	};
	/**
	 * Zero means no position has been uploaded yet. Only setLocation changes these values.
	 */
	private double oLat = 0;
	private double oLng = 0;
	/**
	 * The time of the last handled fix. Zero means none has been handled yet.
	 */
	private long time = 0;// 上次定位的时间
	private Context mContext;

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				double nLat = location.getLatitude();
				double nLng = location.getLongitude();
				long curTime = System.currentTimeMillis();

				// 距上次处理超过1分钟才处理本次定位
				if (time == 0 || curTime - time >= 1000 * 60) {
					
					time = curTime;
					Date date = new Date(curTime);

					// The client is restarted only when the mode actually flips; for example, the
					// first fix after 21:00 switches it to hourly scans.
					if (date.getHours() < 7 | date.getHours() > 20) {
						if (!isNight) {
							isNight = true;
							startLocationClient();
						}

					} else {
						if (isNight) {
							isNight = false;
							startLocationClient();
						}

					}

					// A zero coordinate counts as no previous upload, so the first handled fix
					// always reaches setLocation.
					if (oLat == 0 || oLng == 0) {
						setLocation(nLat, nLng);
					} else {
						float distence[] = new float[1];
						Location.distanceBetween(nLat, nLng, oLat, oLng,
								distence);

						// distanceBetween gives metres. A fix 150 m from the last upload sends
						// nothing; one 250 m away uploads.
						if (distence[0] >= 200 || distence[0] <= -200) {
							setLocation(nLat, nLng);
						}
					}
				}

			}
		}
	}

	private void setLocation(double latitude, double longitude) {

		String userid = MyPreference.getInstance(mContext).getCurrentUserID();
		// Without a user ID nothing is sent and oLat/oLng stay unchanged, so the next handled fix
		// tries again.
		if (userid != null) {
			Global.debug("上传坐标");
			Global.userLatitude = latitude + "";
			Global.userLongitude = longitude + "";

			oLat = latitude;
			oLng = longitude;

			// The latitude is sent as pko_location_x and the longitude as pko_location_y. The rest
			// of the query comes from ServerUtil.addparams.
			param_ = "&class=com.pz.pz_kd_owner.Pz_kd_ownerA&" + "method="
					+ "updateUserLocation_ForClient" + "&pko_location_x="
					+ Global.userLatitude + "&pko_location_y="
					+ Global.userLongitude + ServerUtil.addparams(mContext);
			type = 1;
			// A new thread is started for every upload.
			new Thread(runnable).start();
		}
	}
}

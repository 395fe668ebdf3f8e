/*
 * Service that stores itself in a static instance and runs in the foreground with the persistent
 * notification when persistent events are enabled and the application is initialized. It looks up
 * startForeground and stopForeground by reflection in onCreate, and the wrappers skip the call if
 * that lookup failed. Start and destroy events are passed on to the application object.
 * createIntent finds the concrete service class from manifest meta-data and caches its name in a
 * static field.
 */
package cn.jallarix.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jallarix.data.LogManager;
import cn.jallarix.data.MyApplication;
import cn.jallarix.data.SettingsManager;
import cn.jallarix.data.Utils;
import cn.jallarix.data.notification.NotificationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * 推送服务模块
 * 
 */
public class JallarixService extends Service {

	/**
	 * Set in onCreate and null before it runs.
	 */
	private static JallarixService instance = null;
	/**
	 * Class name read from the SERVICE_NAME meta-data on the first createIntent call and reused
	 * after that.
	 */
	public static String SERVICE_NAME=null;
	/**
	 * 获取打开的推送服务。
	 * 
	 */
	public static JallarixService getInstance() {
		return instance;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		LogManager.i(this, "onCreate");

		try {
			// When these methods are absent, both fields end up null and the wrappers only print a
			// message.
			startForeground = getClass().getMethod("startForeground",
					int.class, Notification.class);
			stopForeground = getClass().getMethod("stopForeground",
					boolean.class);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			stopForeground = startForeground = null;
		}

		// Must come after the reflection lookup, because the wrappers read the startForeground and
		// stopForeground fields.
		changeForeground();
	}

	/**
	 * Public so the foreground state can be checked again when the persistence setting or
	 * initialization changes.
	 */
	public void changeForeground() {
		if (SettingsManager.eventsPersistent()
				&& MyApplication.getInstance().isInitialized()) {
			startForegroundWrapper(NotificationManager.getInstance()
					.getPersistentNotification());
		} else {
			stopForegroundWrapper();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MyApplication.getInstance().onServiceStarted();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogManager.i(this, "onDestroy");
		stopForegroundWrapper();
		MyApplication.getInstance().onServiceDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Method startForeground;
	private Method stopForeground;

	void startForegroundWrapper(Notification notification) {
		if (startForeground != null) {
			// The foreground notification always uses id 1.
			Object[] startForegroundArgs = { Integer.valueOf(1), notification };
			try {
				startForeground.invoke(this, startForegroundArgs);
			} catch (InvocationTargetException e) {
				LogManager.w(this, "Unable to invoke startForeground" + e);
			} catch (IllegalAccessException e) {
				LogManager.w(this, "Unable to invoke startForeground" + e);
			}
		} else {
			System.out.println("no startForeground method");
		}
	}

	void stopForegroundWrapper() {
		if (stopForeground != null) {
			try {
				// Passing true also removes the foreground notification.
				stopForeground.invoke(this, Boolean.valueOf(true));
			} catch (InvocationTargetException e) {
				LogManager.w(this, "Unable to invoke stopForeground" + e);
			} catch (IllegalAccessException e) {
				LogManager.w(this, "Unable to invoke stopForeground" + e);
			}
		} else {
			System.out.println("no startForeground method");
		}
	}

	
	/**
	 * Reads the meta-data through MyApplication's instance, not the context passed in. A missing
	 * entry throws RuntimeException, and a name that does not resolve to a class throws
	 * ClassNotFoundException to the caller.
	 */
	public static Intent createIntent(Context context) throws ClassNotFoundException{
		if(SERVICE_NAME==null)
			{SERVICE_NAME=Utils.getMetaDataValue(MyApplication.getInstance(), "SERVICE_NAME", null);
			if(SERVICE_NAME==null) 
				throw new RuntimeException("Please set the SERVICE_NAME  in the manifest file.");
			}
		return new Intent(context,Class.forName(SERVICE_NAME));
	}
}

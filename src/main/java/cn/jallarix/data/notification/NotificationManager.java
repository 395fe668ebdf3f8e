/*
 * Process-wide singleton that builds the foreground service's ongoing notification once and
 * returns that same object on every later call.
 */
package cn.jallarix.data.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import cn.jallarix.data.MyApplication;

/**
 * Holds the persistent notification shown while the push service runs in the foreground.
 */
public class NotificationManager {

	private static final NotificationManager instance = new NotificationManager();

	private Notification persistentNotification;

	public static NotificationManager getInstance() {
		return instance;
	}

	public Notification getPersistentNotification() {
		// Built lazily on first use because it needs the application object. It shows the app's
		// icon and label, and a tap opens the package's launch activity through an immutable
		// PendingIntent with request code 0.
		if (persistentNotification == null) {
			MyApplication application = MyApplication.getInstance();
			Intent intent = application.getPackageManager()
					.getLaunchIntentForPackage(application.getPackageName());
			persistentNotification = new Notification.Builder(application)
					.setSmallIcon(application.getApplicationInfo().icon)
					.setContentTitle(application.getApplicationInfo().loadLabel(
							application.getPackageManager()))
					.setContentIntent(PendingIntent.getActivity(application, 0,
							intent, PendingIntent.FLAG_IMMUTABLE))
					.setOngoing(true).build();
		}
		return persistentNotification;
	}
}

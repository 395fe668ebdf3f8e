/*
 * Posts status-bar notifications whose click fires a broadcast carrying the id, title, message and
 * URI as extras. Sound and vibration are rate-limited through a static timestamp shared by every
 * instance. A static counter supplies distinct PendingIntent request codes and fallback
 * notification ids. The application icon is looked up once and cached in a static field.
 */
package cn.jallarix.data.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * This class handles the basic functions associated with sending and clearing
 * notifications.
 */
public class Notifier {
	/**
	 * Shared by all instances: it advances once per notify for the PendingIntent request code, and
	 * once more when the id is not numeric.
	 */
	private transient static int resultCode = 0;

	private Context context;
	private android.app.NotificationManager notificationManager;
	/**
	 * -1 means the icon has not been resolved yet; getNotificationIcon fills it in.
	 */
	private static int icon = -1;

	public Notifier(Context context) {
		this.context = context;
		notificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Use to remember the last notification sound's time */
	private static long lastSound = 0L;

	/**
	 * Use to control when sound is make. The interval between sounds must be
	 * more than this value.
	 */
	private final static long SILENT_PERIOD = 15 * 1000; // 15 s

	/** 产生通知到状态栏 **/
	public void notify(String notificationId, String notificationTitle,
			String notificationMessage, String notificationUri) {

		if (isNotificationEnabled()) {

			Notification notification = new Notification();

			notification.icon = getNotificationIcon();
			notification.defaults = Notification.DEFAULT_LIGHTS;

			long nowTime = System.currentTimeMillis();
			// Only the first notification in any 15-second window gets sound and vibration. For
			// example, with notifications at 0 s, 10 s and 16 s, the one at 10 s stays silent, and
			// the one at 16 s sounds because 16000 - 0 > 15000.
			if (nowTime - lastSound > SILENT_PERIOD) {
				lastSound = nowTime;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.when = System.currentTimeMillis();
			notification.tickerText = notificationMessage;

			Intent intent = new Intent(
					"org.androidpn.client.NOTIFICATION_CLICKED");
			intent.putExtra("NOTIFICATION_ID", notificationId);
			intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
			intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
			intent.putExtra("NOTIFICATION_URI", notificationUri);

			// A fresh request code on each call gives each notification its own PendingIntent, so
			// FLAG_UPDATE_CURRENT does not replace the extras of an earlier one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					resultCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, notificationTitle,
					notificationMessage, pendingIntent);

			int intNoticeId = resultCode;
			// A numeric id is narrowed to its low 32 bits, so "42" gives 42. Any id that fails to
			// parse takes the counter value, and the counter then advances.
			try {
				long longId = Long.parseLong(notificationId);
				intNoticeId = new Long(longId).intValue();
			} catch (Exception e) {
				intNoticeId = resultCode;
				resultCode++;
			}
			// Cancelling first removes any notification already shown under the same id before it
			// is posted again.
			notificationManager.cancel(intNoticeId);
			notificationManager.notify(intNoticeId, notification);

		} else {
			Log.w("", "Notificaitons disabled.");
		}
	}

	/**
	 * Reads the application's icon resource from PackageManager. If the lookup fails, the cached
	 * value stays -1 and the lookup is tried again on the next call.
	 */
	public int getNotificationIcon() {
		if (icon == -1) {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				try {
					icon = appInfo.icon;
				} catch (OutOfMemoryError e) {
				}
			}
		}
		return icon;
	}

	private boolean isNotificationEnabled() {
		return true;
	}

}

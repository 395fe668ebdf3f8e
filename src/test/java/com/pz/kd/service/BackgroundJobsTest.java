/*
 * Tests the jobs that run without a visible screen. These are the push-notice broadcasts that
 * acknowledge a shown notice and route a clicked one by its JSON type, the boot and minute-tick
 * receivers that start AutoRunService, that service's two counter-driven checks, which post alerts
 * only in certain hours, and PushSmsService's first fetch. The timed checks are steered by
 * rewriting the service's private tick counters by reflection and by shifting the default TimeZone
 * so the local hour is the one wanted; @After puts the zone back. Started services, activities and
 * notifications are read from Robolectric shadows, and each read consumes what it returns.
 */
package com.pz.kd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.fenrevio.xiaoshiqy.JobTest;
import com.fenrevio.xiaoshiqy.MainActivity;
import com.fenrevio.xiaoshiqy.R;
import com.jalrera.activity.MyGetKdActivity;
import com.jalrera.activity.MyMessageActivity;
import com.pz.kd.list.KdListActivity;

import courierbackend.Backend;

import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that run without a screen: notice broadcasts, the timed checks and their start. */
public class BackgroundJobsTest extends JobTest {

	private ActivityManager activityManager() {
		return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** Clicks a push notice with this URI while the app has no running task; the screen it opens, or null. */
	private Intent clickNotice(String uri) {
		// An empty task list gives the app-not-running case that the javadoc names.
		shadowOf(activityManager()).setTasks(Collections.emptyList());
		app.sendBroadcast(new Intent("org.androidpn.client.NOTIFICATION_CLICKED").putExtra("NOTIFICATION_ID", "7")
				.putExtra("NOTIFICATION_TITLE", "通知").putExtra("NOTIFICATION_MESSAGE", "内容").putExtra("NOTIFICATION_URI", uri));
		// Broadcasts are delivered on the main looper, so it must be idled before the started
		// activity can be read.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The services started since the last call, the last one that matches the action or class. */
	private Intent startedService(String actionOrClass) {
		Intent found = null;
		// Drains every service start queued since the last call and keeps the last match, so a
		// later call sees only newer starts; && binds tighter than ||, so the component null check
		// guards only the class-name test.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** AutoRunService's tick counters and their periods: the unchecked check, the not-dealt-with check. */
	private static final String[] COUNTERS = { "stayseconds_check", "stayseconds_kdnotdeal" };
	/**
	 * PERIODS[i] is the count at which COUNTERS[i] wraps in skipToTick: 600 for the unchecked
	 * check and 300 for the not-dealt check.
	 */
	private static final int[] PERIODS = { 600, 300 };
	private static final int UNCHECKED = 0, NOT_DEALT = 1;
	/**
	 * Saved when the test instance is built, before any test changes the zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** The local clock reads this hour (the checks read Date.getHours()), not about to turn. */
	private static void hourOfDay(int hour) throws InterruptedException {
		// Waits out the last five seconds of each hour of epoch time, so the hour worked out next
		// cannot roll over before the check reads it.
		while (System.currentTimeMillis() % 3600000 > 3595000) {
			Thread.sleep(100);
		}
		// Picks an offset such that the UTC hour plus the offset equals the wanted hour mod 24;
		// for example, at 07 UTC and hour 19 the offset is (19 - 7 + 24) % 24 = 12, giving
		// GMT+12:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hour - System.currentTimeMillis() / 3600000 % 24 + 24) % 24)));
	}

	/** Moves the service's clock on until the tick before the check's: both counters run on as in time. */
	private static void skipToTick(AutoRunService service, int check) {
		// skip is the number of ticks that bring the chosen counter to PERIODS[check] - 1; for
		// example, a counter at 100 of 600 gives 499. Both counters advance by the same skip, each
		// modulo its own period, so their phase stays as if the ticks had really passed.
		int skip = PERIODS[check] - 1 - (Integer) ReflectionHelpers.getField(service, COUNTERS[check]);
		for (int i = 0; i < 2; i++) {
			ReflectionHelpers.setField(service, COUNTERS[i], ((Integer) ReflectionHelpers.getField(service, COUNTERS[i]) + skip) % PERIODS[i]);
		}
	}

	/**
	 * Adds a parcel in the user's store with the given state, check state and handled state,
	 * stamped with the current time, and returns the live map.
	 */
	private Map<String, String> parcel(Map<String, String> user, String noid, String state, String checked, String dealt) {
		Map<String, String> p = Backend.record("pkst_uiid", Backend.newId(), "pkst_noid", noid, "pkst_mobile", "13900000009",
				"pkc_ref_uiid", "c0000000000000000000000000000001", "sbd_ref_uiid", user.get("sbd_ref_uiid"), "pkst_state", state,
				"pkst_detail_state", "1", "pkst_time", Backend.now(), "pkst_check_state", checked, "pkst_check_astate", dealt);
		Backend.table("pz_kd_something").add(p);
		return p;
	}

	/** Runs the check at its next tick at that hour: it posts the alert with this title that opens this screen, or none (null). */
	private void assertAlert(final AutoRunService service, final int check, int hour, String title, Class<?> opens) throws Exception {
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier alerts lets the count and notification id 1 refer to this run only.
		manager.cancelAll();
		hourOfDay(hour);
		skipToTick(service, check);
		// The counter moving off PERIODS[check] - 1 shows that the service has ticked past the
		// set-up point, so the check has run.
		waitFor("the tick", () -> (Integer) ReflectionHelpers.getField(service, COUNTERS[check]) != PERIODS[check] - 1);
		if (title == null) {
			// There is no event to wait for in the no-alert case, so the main looper is idled for
			// 1.5 seconds to let any late alert land before the count is checked.
			for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
				ShadowLooper.idleMainLooper();
			}
			assertEquals("alerts at " + hour, 0, shadowOf(manager).size());
			return;
		}
		waitFor("the alert at " + hour, () -> shadowOf(manager).size() > 0);
		Notification alert = shadowOf(manager).getNotification(1);
		assertEquals(title, shadowOf(alert).getContentTitle());
		// contentIntent is a PendingIntent; the intent it saved names the screen the alert opens.
		assertEquals(opens.getName(), className(shadowOf(alert.contentIntent).getSavedIntent()));
	}

	@Test
	public void shownNoticeIsAcknowledgedAndClickedNoticeOpensItsScreen() throws Exception {
		// The notice starts with state 0; the SHOW_NOTIFICATION broadcast carrying its id makes
		// the app acknowledge it, which sets the state to 1.
		final Map<String, String> notice = Backend.record("pms_uiid", Backend.newId(), "pms_title", "盘点提醒", "pms_state", "0");
		Backend.table("pz_message_service").add(notice);
		app.sendBroadcast(new Intent("org.androidpn.client.SHOW_NOTIFICATION").putExtra("NOTIFICATION_ID", notice.get("pms_uiid")));
		waitFor("the acknowledgement", () -> "1".equals(notice.get("pms_state")));

		// Type 2 opens MainActivity with currentabhost set to the check tab's id as a string.
		Intent opened = clickNotice("{\"type\":\"2\"}");
		assertEquals(MainActivity.class.getName(), className(opened));
		assertEquals(R.id.tab_kdcheck + "", opened.getStringExtra("currentabhost"));
	}

	@Test
	public void clickedNoticeOpensTheScreenOfItsType() {
		// Types 4 and 6 both open MyGetKdActivity and type 9 opens MyMessageActivity; a URI with
		// no type opens nothing.
		assertEquals(MyGetKdActivity.class.getName(), className(clickNotice("{\"type\":\"4\"}")));
		assertEquals(MyGetKdActivity.class.getName(), className(clickNotice("{\"type\":\"6\"}")));
		assertEquals(MyMessageActivity.class.getName(), className(clickNotice("{\"type\":\"9\"}")));
		assertNull(clickNotice("{\"title\":\"通知\"}"));
	}

	@Test
	public void bootStartsTheTimedChecksByTheirAction() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// Boot starts the service by action rather than by class, so the action is resolved
		// through the package manager to show that it maps to AutoRunService.
		Intent started = startedService("com.pz.kd.test.AutoBackRunService");
		assertEquals(AutoRunService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}

	@Test
	public void mainScreenStartsTheTimedChecksOnTheMinuteTickUnlessTheyRun() {
		// On the first minute tick no AutoRunService is reported as running, so the tick starts
		// it.
		Robolectric.buildActivity(MainActivity.class).setup();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertEquals(AutoRunService.class.getName(), className(startedService(AutoRunService.class.getName())));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AutoRunService.class);
		// Reporting AutoRunService as running makes the next tick start nothing.
		shadowOf(activityManager()).setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		ShadowLooper.idleMainLooper();
		assertNull(startedService(AutoRunService.class.getName()));
	}

	@Test
	public void timedChecksAlertOfUncheckedParcelsAndOfParcelsNotDealtWith() throws Exception {
		Map<String, String> user = loggedInUser("13800000002", "123456");
		// State 1, unchecked (0), already dealt with (1): only the unchecked check has something
		// to alert about.
		parcel(user, "SF1001", "1", "0", "1");
		AutoRunService service = Robolectric.buildService(AutoRunService.class).create().get();
		assertAlert(service, UNCHECKED, 19, "数据盘点预警通知", MainActivity.class);
		// A checked parcel that has not been dealt with feeds the second check, whose alert opens
		// KdListActivity.
		parcel(user, "SF1002", "1", "1", "0");
		assertAlert(service, NOT_DEALT, 19, "快递信息有更新通知", KdListActivity.class);
	}

	@Test
	public void eachCheckRunsOnlyInItsHours() throws Exception {
		Map<String, String> user = loggedInUser("13800000003", "123456");
		// One parcel that is both unchecked and not dealt with serves both checks; the hours on
		// each side of the edges show that the unchecked check alerts at 18 and 20 but not at 17
		// or 21, and the not-dealt check at 10 and 22 but not at 9 or 23.
		parcel(user, "SF2001", "2", "0", "0");
		AutoRunService service = Robolectric.buildService(AutoRunService.class).create().get();
		String unchecked = "数据盘点预警通知", notDealt = "快递信息有更新通知";
		assertAlert(service, UNCHECKED, 17, null, null);
		assertAlert(service, UNCHECKED, 18, unchecked, MainActivity.class);
		assertAlert(service, UNCHECKED, 20, unchecked, MainActivity.class);
		assertAlert(service, UNCHECKED, 21, null, null);
		assertAlert(service, NOT_DEALT, 9, null, null);
		assertAlert(service, NOT_DEALT, 10, notDealt, KdListActivity.class);
		assertAlert(service, NOT_DEALT, 22, notDealt, KdListActivity.class);
		assertAlert(service, NOT_DEALT, 23, null, null);
	}

	@Test
	public void pushSmsServiceFetchesTheParcelsInStockWhenStarted() throws Exception {
		Map<String, String> user = loggedInUser("13800000004", "123456");
		// A parcel in state 1 must be in the reply and one in state 4 must not.
		parcel(user, "YT3001", "1", "1", "1");
		parcel(user, "YT3002", "4", "1", "1");
		PushSmsService service = Robolectric.buildService(PushSmsService.class).create().get();
		Message reply = null;
		// The reply is posted to service.handler; the main queue is walked by reflection
		// (mMessages and each message's next) every 20 ms for up to 10 seconds without running it,
		// so the message can be read before delivery.
		for (long end = System.currentTimeMillis() + 10000; reply == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				reply = m.getTarget() == service.handler ? m : reply;
			}
		}
		String value = reply.getData().getString("value");
		// The reply's JSON must report success and carry the in-stock parcel's number and the
		// company name looked up for its company id.
		assertTrue(value, value.startsWith("{\"success\":true") && value.contains("YT3001") && value.contains("顺丰速运"));
		assertFalse(value.contains("YT3002"));
		// Idling at the end delivers the queued reply to the handler.
		ShadowLooper.idleMainLooper();
	}
}

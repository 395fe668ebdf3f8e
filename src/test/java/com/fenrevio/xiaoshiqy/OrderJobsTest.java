/*
 * Robolectric tests that drive the courier app's order screens against the in-process Backend,
 * whose tables hold plain string maps. Each test logs in with loggedInUser, seeds send-orders with
 * order() and sometimes a GPS fix with locatedAt, then opens screens through Robolectric
 * controllers and clicks their views. Server replies arrive asynchronously, so the tests poll with
 * waitFor until they show in a list or in a row map. The helpers rows() and row() skip the list's
 * header and footer views, so counts and indexes refer to data rows only.
 */
package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.jalrera.activity.KdyCallIngActivity;
import com.jalrera.activity.MyGetKdActivity;
import com.jalrera.activity.NearByExpressGroupTab;
import com.jalrera.activity.UserKdMsgActivity;
import com.jalrera.service.LocationServer;
import com.pz.kd.NearbyExpress.KdSeizeKdListActivity;
import com.pz.kd.NearbyExpress.NearbyExpressActivity;
import com.pz.kd.phone.KdPhoneActivity;

import courierbackend.Backend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Nearby send-orders, taking and giving them back, the courier's orders, the call tab and location upload. */
public class OrderJobsTest extends JobTest {

	/**
	 * Backend table that order() adds its rows to; only order() writes it here.
	 */
	private static final String ORDERS = "pz_kd_sendkuaidi";

	/** A send-order as the customers' app leaves it. */
	private static Map<String, String> order(String content, double lat, double lng, String state, String courier) {
		// Every value is stored as a string, the coordinates included. Address and sender name
		// come from content: "文件" gives "文件路1号" and "寄件人文件", which the tests assert. By the tests'
		// asserts, state "2" is an open order, "4" a taken one and "6" a finished one.
		Map<String, String> order = Backend.record("pksk_uiid", Backend.newId(), "pksk_content", content,
				"pksk_sendaddress", content + "路1号", "pksk_sendx", String.valueOf(lat), "pksk_sendy", String.valueOf(lng),
				"pksk_weight", "1", "pksk_size", "0.1", "name", "寄件人" + content, "mobile", "13900000001",
				"pksk_time", "20240501093000", "pksk_state", state, "pksk_kduserid", courier);
		// The map itself goes into the table, so the tests see the server's later changes to state
		// and courier through the returned reference.
		Backend.table(ORDERS).add(order);
		return order;
	}

	/** Android's last known GPS fix, which the Baidu location stand-in hands on. */
	private void locatedAt(double lat, double lng) {
		// Only GPS_PROVIDER gets this fix, and a second call replaces it;
		// aMoveOf300mNorthMovesWhereTheMapLooksForOrders uses that to move the courier.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * The nearby tab, an ActivityGroup. Its LocalActivityManager launches children through
	 * ActivityThread, whose SDK-sandbox check needs a system context that Robolectric lacks: that
	 * check is switched off. The tab opens on the map, as in a fresh start.
	 */
	private ActivityController<NearByExpressGroupTab> nearbyTab() {
		// The field is static, so setting it before every build keeps a value left by an earlier
		// test from carrying over.
		NearByExpressGroupTab.isCheck = false;
		// The fake flag set replaces the static FEATURE_FLAGS for the rest of the run, with only
		// the sandbox-context flag set to false.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// setup() runs create, start, resume and visible, so the first child is already showing
		// when this returns.
		return Robolectric.buildActivity(NearByExpressGroupTab.class).setup();
	}

	/**
	 * Changes whenever linearShowMap is clicked, because the group swaps the map and the list
	 * child; callers must read it again after each switch.
	 */
	private static Activity current() {
		return NearByExpressGroupTab.group.getLocalActivityManager().getCurrentActivity();
	}

	/** The list's rows without MyListView's refresh header and footer. */
	private static int rows(ListView list) {
		// For example, one order with one header and one footer gives an adapter count of 3 and
		// returns 1.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i as the list draws it. */
	private static View row(ListView list, int i) {
		// Shifting by the header count makes i = 0 the first data row; passing no convertView
		// builds a fresh view each time.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View row, int id) {
		return text((TextView) row.findViewById(id));
	}

	/**
	 * All three events share one timestamp and drag 1000 px straight down from the top edge; the
	 * caller then expects the list to reload from the server.
	 */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	/** Taps 抢单 on an order's detail screen, opened as the nearby views open it. */
	private UserKdMsgActivity take(Intent detail) throws Exception {
		// A taken order finishes the screen, while a refused one leaves it open with the button
		// enabled again, so the wait covers both outcomes.
		final UserKdMsgActivity screen = Robolectric.buildActivity(UserKdMsgActivity.class, detail).setup().get();
		screen.findViewById(R.id.buttonGetKd).performClick();
		waitFor("take reply", () -> screen.isFinishing() || screen.findViewById(R.id.buttonGetKd).isEnabled());
		return screen;
	}

	/**
	 * userId carries pksk_uiid, the key the detail screen sends back to the server when the order
	 * is taken.
	 */
	private static Intent detailOf(Map<String, String> order) {
		return new Intent().putExtra("userId", order.get("pksk_uiid")).putExtra("userName", order.get("name"))
				.putExtra("userMbl", order.get("mobile")).putExtra("userAdd", order.get("pksk_sendaddress"));
	}

	@Test
	public void nearbyOrdersOnTheMapAndInTheList() throws Exception {
		// Of the three orders, only 文件 is both open (state 2) and near the fix at 30.0, 120.0; 衣服
		// is about 0.5° away and 书 is already taken.
		loggedInUser("13800000001", "123456");
		locatedAt(30.0, 120.0);
		Map<String, String> near = order("文件", 30.001, 120.001, "2", "");
		order("衣服", 30.5, 120.5, "2", "");
		order("书", 30.002, 120.0, "4", "someone");
		Activity tab = nearbyTab().get();

		final NearbyExpressActivity map = (NearbyExpressActivity) current();
		// Markers come from a server reply, so the count is polled rather than read once.
		waitFor("markers", () -> map.baiduMap.getMarkers().size() == 1);
		map.baiduMap.clickMarker(map.baiduMap.getMarkers().get(0));
		assertTrue(text((TextView) ReflectionHelpers.getField(map, "message")).contains("货物：文件\n取件地址：文件路1号"));
		((View) ReflectionHelpers.getField(map, "buttonOk")).performClick();
		// The detail screen is started from the group tab, not from the map child, so the tab's
		// shadow holds the intent.
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(UserKdMsgActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(near.get("pksk_uiid"), detail.getStringExtra("userId"));

		map.findViewById(R.id.linearShowMap).performClick();
		final ListView list = (ListView) current().findViewById(R.id.listViewNearKd);
		waitFor("nearby list", () -> rows(list) == 1);
		assertEquals("信息：文件", text(row(list, 0), R.id.textViewUserMsg));
		// Added after the list has loaded, this order shows up only after the pull-down refresh.
		order("鞋", 29.999, 120.0, "2", "");
		pullDown(list);
		waitFor("refreshed list", () -> rows(list) == 2);
		// 鞋 lies about 111 m from the fix and 文件 about 147 m; the check expects 鞋 in row 0.
		assertEquals("地址：鞋路1号", text(row(list, 0), R.id.textViewUserAdd));

		// The same view id on the list child switches back to the map.
		current().findViewById(R.id.linearShowMap).performClick();
		assertTrue(current() instanceof NearbyExpressActivity);
	}

	@Test
	public void aMoveOf300mNorthMovesWhereTheMapLooksForOrders() throws Exception {
		loggedInUser("13800000001", "123456");
		locatedAt(30.0, 120.0);
		nearbyTab();
		final NearbyExpressActivity map = (NearbyExpressActivity) current();
		// Offsets are taken from the position the map actually used, not from the fix set above.
		double lat = ReflectionHelpers.getField(map, "current_latitude"), lng = ReflectionHelpers.getField(map, "current_longitude");
		// 0.0458° of latitude is about 5.09 km north of the start; after the 0.0027° move (about
		// 300 m) the order is 0.0431°, about 4.79 km away.
		order("文件", lat + 0.0458, lng, "2", "");
		locatedAt(lat + 0.0027, lng);
		map.findViewById(R.id.buttonRefush).performClick();
		waitFor("the order 4.8 km north", () -> map.baiduMap.getMarkers().size() == 1);
	}

	@Test
	public void takenOrderBecomesTheCouriersAndLeavesTheNearbyList() throws Exception {
		Map<String, String> courier = loggedInUser("13800000001", "123456");
		locatedAt(30.0, 120.0);
		Map<String, String> near = order("文件", 30.001, 120.001, "2", "");
		ActivityController<NearByExpressGroupTab> tab = nearbyTab();
		current().findViewById(R.id.linearShowMap).performClick();
		final ListView list = (ListView) current().findViewById(R.id.listViewNearKd);
		waitFor("nearby list", () -> rows(list) == 1);

		// The click posts the start of the detail screen; idling the main looper runs it before
		// the tab's started activities are read.
		row(list, 0).performClick();
		ShadowLooper.idleMainLooper();
		Intent detail = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(near.get("pksk_uiid"), detail.getStringExtra("userId"));
		assertTrue(take(detail).isFinishing());
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		// The server marks the order as taken (state "4") and records the courier's id on the same
		// map that order() returned.
		assertEquals("4", near.get("pksk_state"));
		assertEquals(courier.get("id"), near.get("pksk_kduserid"));

		// Pause and resume make the list load again; the taken order is no longer open, so no rows
		// remain.
		tab.pause().resume();
		waitFor("reloaded list", () -> rows(list) == 0);
	}

	@Test
	public void myOrdersShowTakenAndDoneOnesAndGiveOneBack() throws Exception {
		Map<String, String> courier = loggedInUser("13800000001", "123456");
		// Only the first two orders belong to this courier: 文件 is taken and 衣服 finished, while 书
		// belongs to another courier and is expected in neither list.
		Map<String, String> taken = order("文件", 30.001, 120.001, "4", courier.get("id"));
		order("衣服", 30.001, 120.001, "6", courier.get("id"));
		order("书", 30.001, 120.001, "4", "someone");
		MyGetKdActivity screen = Robolectric.buildActivity(MyGetKdActivity.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// Pager page 0 holds the taken orders and page 1 the finished ones; each page's first
		// child is its list.
		final ListView takenList = (ListView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		final ListView doneList = (ListView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
		waitFor("my orders", () -> rows(takenList) == 1 && rows(doneList) == 1);
		View row = row(takenList, 0);
		assertEquals("已抢单", text(row, R.id.tv_pksk_state));
		assertEquals("寄件人文件", text(row, R.id.tv_name));
		assertEquals("2024-05-01 09:30:00", text(row, R.id.tv_time));
		assertEquals("已完成", text(row(doneList, 0), R.id.tv_pksk_state));
		assertEquals("衣服", text(row(doneList, 0), R.id.tv_pksk_content));

		// The call icon starts ACTION_CALL straight to the sender's mobile.
		row.findViewById(R.id.imageCallMbl1).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());

		row.findViewById(R.id.btn_mygetkd_cancel).performClick();
		// Giving back returns the state to "2", clears pksk_kduserid to "" and drops the row from
		// the taken list.
		waitFor("give back", () -> "2".equals(taken.get("pksk_state")) && rows(takenList) == 0);
		assertEquals("撤消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", taken.get("pksk_kduserid"));
	}

	@Test
	public void myOrdersTabsComeBackWhenTheScreenIsRecreated() throws Exception {
		Map<String, String> courier = loggedInUser("13800000001", "123456");
		order("文件", 30.001, 120.001, "4", courier.get("id"));
		// recreate() destroys and rebuilds the activity as a configuration change would; the
		// pager's pages must be rebuilt and loaded again.
		ViewPager pager = (ViewPager) Robolectric.buildActivity(MyGetKdActivity.class).setup().recreate().get().findViewById(R.id.pager);
		final ListView takenList = (ListView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		waitFor("my orders after the rotation", () -> rows(takenList) == 1);
	}

	@Test
	public void callTabCallsThroughTheGatewayAndReloadsTheHistory() throws Exception {
		loggedInUser("13800000001", "123456");
		KdPhoneActivity phone = Robolectric.buildActivity(KdPhoneActivity.class).setup().get();
		for (char digit : "13912345678".toCharArray()) {
			// Buttons are looked up by resource name, for example '1' gives button1, so every
			// digit needs a view with that id.
			phone.findViewById(app.getResources().getIdentifier("button" + digit, "id", app.getPackageName())).performClick();
		}
		assertEquals("13912345678", text((TextView) phone.findViewById(R.id.textViewMblNo)));
		// buttonC starts KdyCallIngActivity for a result, clears the number and leaves a callback
		// record in the outbox addressed to the logged-in mobile.
		phone.findViewById(R.id.buttonC).performClick();
		waitFor("call placed", () -> shadowOf(phone).peekNextStartedActivityForResult() != null);
		Intent calling = shadowOf(phone).getNextStartedActivityForResult().intent;
		assertEquals(KdyCallIngActivity.class.getName(), calling.getComponent().getClassName());
		assertEquals("13912345678", calling.getStringExtra("callNo"));
		assertEquals("", text((TextView) phone.findViewById(R.id.textViewMblNo)));
		Map<String, String> callback = Backend.find("outbox", "type", "callback");
		assertEquals("13800000001", callback.get("to"));
		assertEquals("13912345678", callback.get("content"));

		KdyCallIngActivity ringing = Robolectric.buildActivity(KdyCallIngActivity.class, calling).setup().get();
		ringing.findViewById(R.id.buttonClose).performClick();
		// Handing the ringing screen's result code back to the dialer is what makes it reload the
		// call history.
		shadowOf(phone).receiveResult(calling, shadowOf(ringing).getResultCode(), null);
		final ListView history = (ListView) phone.findViewById(R.id.listViewCallMblHistory);
		waitFor("history", () -> rows(history) == 1);
		assertEquals("13912345678", text(row(history, 0), R.id.tv_mobile));
	}

	@Test
	public void locationServiceUploadsTheCouriersPosition() throws Exception {
		final Map<String, String> courier = loggedInUser("13800000001", "123456");
		locatedAt(30.25, 120.16);
		// Creating the service is enough for it to upload the fix; the coordinates are stored as
		// the strings "30.25" and "120.16".
		Robolectric.buildService(LocationServer.class).create();
		waitFor("position stored", () -> "30.25".equals(courier.get("pko_location_x")));
		assertEquals("120.16", courier.get("pko_location_y"));
	}

	@Test
	public void anOrderIsTakenOnceOnly() throws Exception {
		Map<String, String> first = loggedInUser("13800000001", "123456");
		Map<String, String> order = order("文件", 30.001, 120.001, "2", "");
		take(detailOf(order));
		// Logging in again switches the session to a second courier, while the order stays taken
		// by the first.
		loggedInUser("13800000002", "123456");
		UserKdMsgActivity second = take(detailOf(order));
		assertFalse(second.isFinishing());
		assertEquals("该单已被抢", ShadowToast.getTextOfLatestToast());
		assertEquals(first.get("id"), order.get("pksk_kduserid"));
	}

	@Test
	public void aGivenBackOrderIsOpenAgain() throws Exception {
		Map<String, String> first = loggedInUser("13800000001", "123456");
		Map<String, String> order = order("文件", 30.001, 120.001, "4", first.get("id"));
		ActivityController<KdSeizeKdListActivity> old = Robolectric.buildActivity(KdSeizeKdListActivity.class).setup();
		// This screen adds its rows as children of a LinearLayout, not a ListView, so rows are
		// counted by child count.
		final LinearLayout rows = (LinearLayout) old.get().findViewById(R.id.mykdlist);
		waitFor("taken orders", () -> rows.getChildCount() == 1);
		assertEquals("已抢单", text(rows.getChildAt(0), R.id.textView6));
		synchronized (Backend.class) { // given back while the server is still busy with the reloaded list
			// Pause and resume start a reload, and the click goes to a row view obtained before
			// it; the give-back must still succeed while that reload is pending.
			old.pause().resume();
			rows.getChildAt(0).findViewById(100).performClick();
		}
		waitFor("given back", () -> rows.getChildCount() == 0 && "撤消成功".equals(ShadowToast.getTextOfLatestToast()));

		Map<String, String> second = loggedInUser("13800000002", "123456");
		// Once given back, the order can be taken again by another courier, who then becomes its
		// owner.
		assertTrue(take(detailOf(order)).isFinishing());
		assertEquals(second.get("id"), order.get("pksk_kduserid"));
	}
}

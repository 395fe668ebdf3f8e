/*
 * Drives a store's parcel screens under Robolectric. Most tests seed parcels with take and edit
 * the backend's records in place through Backend.find(...).put. They then build a screen, wait for
 * its lists to arrive, click rows and buttons, and check both the views and the stored records.
 * Every test begins with storeUser, which logs in, ties the store to the company id SF and clears
 * the double-click timestamp. Several tests time a tap against a refresh still in flight, so the
 * order of clicks, sleeps and waits is part of what they check.
 */
package com.fenrevio.xiaoshiqy;

import static com.fenrevio.xiaoshiqy.ParcelJobsTest.SF;
import static com.fenrevio.xiaoshiqy.ParcelJobsTest.sms;
import static com.fenrevio.xiaoshiqy.ParcelJobsTest.take;
import static com.fenrevio.xiaoshiqy.ParcelJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jalrera.activity.ShareAppActivity;
import com.pz.kd.check.KdCheckActivity;
import com.pz.kd.check.KdCheckListActivity;
import com.pz.kd.check.KdWarmListActivity;
import com.pz.kd.in.KdInCountActivity;
import com.pz.kd.in.KdInListActivity;
import com.pz.kd.list.KdListActivity;
import com.pz.kd.list.KdListRightTool;
import com.pz.kd.list.KdVO;
import com.pz.kd.message.KdMessageInfoActivity;
import com.pz.kd.search.SearchActivity;
import com.pz.kd.task.KdTaskActivity;
import com.pz.kd.task.KdTaskDealActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.SdySearchActivity;
import com.pz.kd.util.ServerUtil;

import courierbackend.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A store's parcel lists, warnings, statistics, searches and problem tasks, and sharing the app. */
public class ParcelListJobsTest extends JobTest {

	/**
	 * Logs in the fixed account and sets its store's pkb_company to the single id SF. It also
	 * zeroes CommonUtils.lastClickTime by reflection, so the test's first click is not taken for a
	 * double click. Returns the map from loggedInUser.
	 */
	private Map<String, String> storeUser() {
		Map<String, String> user = loggedInUser("13800000001", "123456");
		Backend.find("sys_base_dept", "id", user.get("sbd_ref_uiid")).put("pkb_company", SF);
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		return user;
	}

	/**
	 * Appends the app's own parameters from ServerUtil.addparams to the given query and hands it
	 * to ServerUtil.executeGet. Each caller's string begins with "&".
	 */
	private void server(String params) {
		ServerUtil.executeGet(params + ServerUtil.addparams(app), "0");
	}

	/**
	 * Collects the pkst_noid text of each child row in child order, so a list compares directly
	 * with an expected Arrays.asList. The view must be a ViewGroup or the cast fails.
	 */
	private static List<String> noids(View list) {
		List<String> noids = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			noids.add(text(((ViewGroup) list).getChildAt(i).findViewById(R.id.pkst_noid)));
		}
		return noids;
	}

	/**
	 * Reads, through the Robolectric shadow, the drawable resource id the row's logo image was
	 * created from, so it compares with R.drawable ids.
	 */
	private static int logo(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.pkc_logo_icon)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
	 * next start. If nothing was started, the null intent makes the call throw.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void checkListMarksEveryParcelUncheckedAfterAReset() throws Exception {
		storeUser();
		take(app, "SF1100000001", "13800001101", 0);
		take(app, "SF1100000002", "13800001102", 0);
		KdCheckListActivity check = Robolectric.buildActivity(KdCheckListActivity.class).setup().get();
		ViewGroup rows = check.findViewById(R.id.layout_datalist);
		waitFor("the list", () -> rows.getChildCount() == 2);
		// Before the reset the rows carry no background at all.
		assertNull(rows.getChildAt(0).getBackground());
		// The reset is expected to mark every parcel unchecked. The rows turn yellow and each
		// record's pkst_check_state becomes "0", checked here on the second parcel.
		check.findViewById(R.id.btn_kd_check_reset).performClick();
		toast("盘点已重置，共2件");
		// The colour shows only once the list is drawn again, so the test waits for it instead of
		// reading the rows at once.
		waitFor("the list again", () -> rows.getChildAt(0).getBackground() instanceof ColorDrawable);
		assertEquals(Color.YELLOW, ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor());
		assertEquals("0", Backend.find("pz_kd_something", "pkst_noid", "SF1100000002").get("pkst_check_state"));
		// Tapping a row's waybill number opens the single-parcel check screen.
		rows.getChildAt(1).findViewById(R.id.pkst_noid).performClick();
		assertEquals(KdCheckActivity.class.getName(), started(check));
	}

	/** Hours in stock: under 24 no warning, 24 to 36 yellow, 37 to 72 red, over 72 other. */
	@Test
	public void warningListsGoByTheHoursAParcelHasWaited() throws Exception {
		storeUser();
		// Waybill and mobile both end in the hour count. For 23 hours the parcel is SF1200000023
		// with mobile 13800001223, so each list's contents read straight off its noids.
		for (int hours : new int[] { 23, 24, 36, 37, 72, 73 }) {
			take(app, "SF12000000" + hours, "138000012" + hours, hours);
		}
		KdWarmListActivity warm = Robolectric.buildActivity(KdWarmListActivity.class).setup().get();
		ViewGroup other = warm.findViewById(R.id.refreshkdlist_other);
		View yellow = warm.findViewById(R.id.refreshkdlist_yellow);
		// At first only the parcel waiting 73 hours fills the other list.
		waitFor("the first list", () -> other.getChildCount() > 0);
		assertEquals(Arrays.asList("SF1200000073"), noids(other));
		// Its parcel is taken away and the lists refreshed while the red list is on its way.
		Backend.find("pz_kd_something", "pkst_noid", "SF1200000073").put("pkst_state", "4");
		warm.findViewById(R.id.btn_kd_refresh).performClick();
		// The wait needs both an emptied other list and a filled yellow list, so a stale first
		// reply cannot satisfy it.
		waitFor("the lists again", () -> other.getChildCount() == 0 && ((ViewGroup) yellow).getChildCount() > 0);
		// Traced bounds: 37 and 72 land in red and 24 and 36 in yellow, while SF1200000023 shows
		// in no list.
		assertEquals(Arrays.asList("SF1200000037", "SF1200000072"), noids(warm.findViewById(R.id.refreshkdlist_red)));
		assertEquals(Arrays.asList("SF1200000024", "SF1200000036"), noids(yellow));
		assertEquals("37", text(((ViewGroup) warm.findViewById(R.id.refreshkdlist_red)).getChildAt(0).findViewById(R.id.hours)));
		// The logo comes from the SF company that storeUser tied to the store.
		assertEquals(R.drawable.kd_logo_sf, logo(((ViewGroup) yellow).getChildAt(0)));
	}

	@Test
	public void parcelListFiltersIndexesAndActsOnItsRows() throws Exception {
		storeUser();
		// Post id "0" gives the store's view of the list. The courier view built later with "1"
		// adds a take-away button to each row.
		MyPreference.getInstance(app).SetPostID("0");
		// Parcels are taken from 8 down to 1, and SF1300000001 gets mobile 13800001111. The
		// adapter's first item carries "1111", so item 0 is the last parcel taken.
		for (int d = 8; d >= 1; d--) {
			take(app, "SF130000000" + d, "1380000" + d + d + d + d, 0);
		}
		// SF1300000003 is the only parcel marked read and handled. It is what the radio2 filter
		// keeps later.
		Backend.find("pz_kd_something", "pkst_noid", "SF1300000003").put("pkst_if_readed", "1");
		Backend.find("pz_kd_something", "pkst_noid", "SF1300000003").put("pkst_check_astate", "1");
		KdListActivity list = Robolectric.buildActivity(KdListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.listview);
		// The wait needs both all eight adapter items and at least one laid-out row, since
		// scrolling needs a height.
		waitFor("the rows", () -> rows.getAdapter().getCount() == 8 && rows.getChildCount() > 0);
		// scrolled on, the dealt-with third parcel comes in the first one's recycled row and asks nothing
		rows.scrollListBy(rows.getHeight());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1111", ((KdVO) rows.getAdapter().getItem(0)).getMsg());
		assertEquals("8888", ((KdVO) rows.getAdapter().getItem(7)).getMsg());

		KdListRightTool index = list.findViewById(R.id.kdListRightTool);
		// A touch-down at 55% of the index strip's height is expected to jump the list so its
		// fifth item, position 4, comes first.
		index.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, index.getHeight() * 0.55f, 0));
		waitFor("the rows from 5", () -> rows.getFirstVisiblePosition() == 4);
		// Back at the top, child 0 is again the row of SF1300000001.
		rows.setSelection(0);
		waitFor("the top", () -> rows.getFirstVisiblePosition() == 0);

		View row = rows.getChildAt(0);
		ToggleButton handled = row.findViewById(R.id.pkst_check_astate);
		// The first click opens a confirm dialog. Cancelling with the negative button leaves the
		// toggle checked once the main looper has run the queued work.
		handled.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(handled.isChecked());
		// Cleared again so the second click on the same toggle is not dropped as a double click.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		handled.performClick();
		// Confirming stores pkst_check_astate "1" for SF1300000001.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("办理成功");
		assertEquals("1", Backend.find("pz_kd_something", "pkst_noid", "SF1300000001").get("pkst_check_astate"));
		// Tapping the mobile starts a tel: intent for SF1300000001's number.
		row.findViewById(R.id.pkst_mobile).performClick();
		assertEquals("tel:13800001111", shadowOf(list).getNextStartedActivity().getDataString());
		row.findViewById(R.id.pkc_logo_icon).performClick();
		assertEquals(KdMessageInfoActivity.class.getName(), started(list));
		row.findViewById(R.id.pkst_noid).performClick();
		assertEquals(KdCheckActivity.class.getName(), started(list));

		// Only the parcel marked read at the start survives this filter.
		list.findViewById(R.id.radio2).performClick();
		waitFor("the confirmed", () -> rows.getAdapter().getCount() == 1);
		assertEquals("SF1300000003", ((KdVO) rows.getAdapter().getItem(0)).getPkst_noid());

		MyPreference.getInstance(app).SetPostID("1");
		// A second screen is built after post id "1", so its rows show the take-away button.
		KdListActivity courier = Robolectric.buildActivity(KdListActivity.class).setup().get();
		ListView courierRows = courier.findViewById(R.id.listview);
		waitFor("the courier's rows", () -> courierRows.getChildCount() > 0);
		View out = courierRows.getChildAt(0).findViewById(R.id.btn_kd_out);
		assertEquals(View.VISIBLE, out.getVisibility());
		// A person takes longer than the list's double-click guard between two clicks.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		out.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("快递出库成功");
		// Confirming the take-away sets SF1300000001's pkst_state to "4".
		assertEquals("4", Backend.find("pz_kd_something", "pkst_noid", "SF1300000001").get("pkst_state"));
	}

	@Test
	public void olderTableTakesAwayRemindsAgainAndDials() throws Exception {
		storeUser();
		Map<String, String> a = take(app, "SF1400000001", "13800001401", 0);
		Map<String, String> b = take(app, "SF1400000002", "13800001402", 0);
		// b is marked read before the table loads, so the remind action later must turn it back to
		// "0".
		b.put("pkst_if_readed", "1");
		KdInListActivity table = Robolectric.buildActivity(KdInListActivity.class).setup().get();
		ViewGroup rows = table.findViewById(R.id.layout_datalist);
		waitFor("the table", () -> rows.getChildCount() == 2);
		// View 3000 is expected to take away the first parcel. It shows the success toast and
		// later leaves a's pkst_state at "4".
		table.findViewById(3000).performClick();
		toast("快递出库成功");
		// The table's refresh has come back, not yet shown, when the other row's button is tapped;
		// then the two replies are handled one at a time.
		Thread.sleep(300);
		// The id is 4000 plus the last row index. With the two rows still shown that is 4001, b's
		// row.
		table.findViewById(4000 + rows.getChildCount() - 1).performClick();
		Thread.sleep(300);
		// Runs at most five queued main-looper tasks, stopping as soon as any toast text exists.
		for (int i = 0; i < 5 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("已重置提醒并补发信息", ShadowToast.getTextOfLatestToast());
		// The refresh drops the taken parcel. b is unread again with its send count raised to "2".
		assertEquals(1, rows.getChildCount());
		assertEquals("4", a.get("pkst_state"));
		assertEquals("0", b.get("pkst_if_readed"));
		assertEquals("2", b.get("pkst_sendinfocount"));
		// View 5000 dials the remaining row's mobile, which is b's.
		table.findViewById(5000).performClick();
		Intent dial = shadowOf(table).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800001402", dial.getDataString());
	}

	@Test
	public void statisticsCountTheDayAndMonthPerCompanyAndMailReports() throws Exception {
		storeUser();
		Map<String, String> a = take(app, "SF1500000001", "13800001501", 0);
		Map<String, String> b = take(app, "SF1500000002", "13800001502", 0);
		Map<String, String> c = take(app, "SF1500000003", "13800001503", 0);
		// Freight 5 plus 2.5 gives the 7.5 total. Only b is delivered (state "4" with a dealtime
		// of now) and carries the 20 collection.
		a.put("pkst_pay_freight", "5");
		b.put("pkst_pay_freight", "2.5");
		b.put("pkst_collection_delivery", "20");
		b.put("pkst_state", "4");
		b.put("pkst_dealtime", Backend.now());
		// c goes on another day of the same month: "02" when today is the 1st, otherwise "01". So
		// the month counts three parcels and today counts two.
		String day = "01".equals(Backend.now("dd")) ? "02" : "01";
		c.put("pkst_time", Backend.now("yyyy-MM-") + day + " 08:00:00");
		KdInCountActivity count = Robolectric.buildActivity(KdInCountActivity.class).setup().get();
		ViewGroup rows = count.findViewById(R.id.layout_datalist);
		waitFor("the statistics", () -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		// The expected row reads month 3, today 2, delivered 1, freight 7.5 and collection 20.
		// They are joined with slashes so one assert shows all five.
		assertEquals("3/2/1/7.5/20", text(row.findViewById(R.id.kd_num)) + "/" + text(row.findViewById(R.id.kd_in_num_day)) + "/"
				+ text(row.findViewById(R.id.kd_in_delivery_num)) + "/" + text(row.findViewById(R.id.pkst_pay_freight)) + "/"
				+ text(row.findViewById(R.id.pkst_collection_delivery)));
		assertEquals(R.drawable.kd_logo_sf, logo(row));

		// View 2000 on the row, then the day layout, send the month report. The mail to the
		// company's name carries the month totals.
		row.findViewById(2000).performClick();
		count.findViewById(R.id.daylayout).performClick();
		toast("月报表已发送");
		assertTrue(Backend.find("outbox", "type", "mail", "to", "顺丰速运").get("content").contains("入库3件，派件1件，运费7.5元"));

		// The days bar is read from the activity's private field. Its day views have ids 5000 plus
		// the day, so day "01" is 5001.
		ViewGroup days = ReflectionHelpers.getField(count, "_LinearLayout");
		days.findViewById(5000 + Integer.parseInt(day)).performClick();
		// On the chosen day only c counts, so the day column shows "1".
		waitFor("the chosen day", () -> rows.getChildCount() == 1 && "1".equals(text(rows.getChildAt(0).findViewById(R.id.kd_in_num_day))));
		// View 3000 on the redrawn row sends the day report.
		rows.getChildAt(0).findViewById(3000).performClick();
		toast("日报表已发送");
	}

	@Test
	public void aCompanyWithoutLogoStillShowsInStatisticsAndWarnings() throws Exception {
		storeUser();
		// Waiting 73 hours puts the parcel in the other warning list.
		take(app, "SF1800000073", "13800001873", 73);
		// Both screens must still list the company's row after its pkc_logo_name is cleared.
		Backend.find("pz_kd_company", "pkc_uiid", SF).put("pkc_logo_name", "");
		KdInCountActivity count = Robolectric.buildActivity(KdInCountActivity.class).setup().get();
		waitFor("the company's statistics", () -> ((ViewGroup) count.findViewById(R.id.layout_datalist)).getChildCount() == 1);
		KdWarmListActivity warm = Robolectric.buildActivity(KdWarmListActivity.class).setup().get();
		waitFor("the company's parcel", () -> ((ViewGroup) warm.findViewById(R.id.refreshkdlist_other)).getChildCount() == 1);
	}

	@Test
	public void searchFindsByMobileWithTheLockerPartAndSendsItsSmsAgain() throws Exception {
		storeUser();
		take(app, "SF1600000001", "13800001601", 0);
		take(app, "SF1600000002", "13900001602", 0);
		// This server call sends the second parcel toward a locker, so the search later shows a
		// locker row beside it.
		server("&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=startKdGoToSDYForClient&pkst_noid=SF1600000002");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class).putExtra("search_data", "13900001602")).setup().get();
		ViewGroup rows = search.findViewById(R.id.layout_datalist);
		// Searching by the mobile gives the parcel row followed by its locker row.
		waitFor("the parcel and its locker row", () -> rows.getChildCount() == 2);
		assertEquals("SF1600000002", text(rows.getChildAt(0).findViewById(R.id.pkst_noid)));
		View locker = rows.getChildAt(1);
		assertEquals("已投递", text(locker.findViewById(R.id.state)));
		assertEquals("测试0001", text(locker.findViewById(R.id.kduser)));
		// View 1000 on the locker row resends the SMS, leaving three outbox messages for that
		// mobile.
		locker.findViewById(1000).performClick();
		toast("短信已补发");
		assertEquals(3, Backend.select("outbox", "to", "13900001602").size());
		rows.getChildAt(0).findViewById(R.id.pkst_noid).performClick();
		assertEquals(KdCheckActivity.class.getName(), started(search));

		SdySearchActivity sdy = Robolectric.buildActivity(SdySearchActivity.class).setup().get();
		EditText text = sdy.findViewById(R.id.btn_kd_search_text);
		// A partial waybill is refused with a toast before any search.
		text.setText("SF16");
		sdy.findViewById(R.id.btn_kd_search).performClick();
		assertEquals("请输入查询的正确快递单号", ShadowToast.getTextOfLatestToast());
		text.setText("SF1600000002");
		// The full waybill finds one locker row, and resending from it adds a fourth outbox
		// message.
		sdy.findViewById(R.id.btn_kd_search).performClick();
		ViewGroup sdyRows = sdy.findViewById(R.id.layout_datalist);
		waitFor("the locker row", () -> sdyRows.getChildCount() == 1);
		assertTrue(text(sdyRows.getChildAt(0).findViewById(R.id.message)).contains("速递易"));
		sdyRows.getChildAt(0).findViewById(1000).performClick();
		toast("短信已补发");
		assertEquals(4, Backend.select("outbox", "to", "13900001602").size());
	}

	@Test
	public void problemTasksAreListedDealtAndAParcelsTaskDecided() throws Exception {
		storeUser();
		take(app, "SF1700000001", "13800001701", 0);
		// Raises a problem task for the parcel with cause id 1. The task row then shows the remark
		// the assert expects for that cause.
		server("&class=com.pz.pz_kd_something.PzKdInAction&method=sendTaskMessage&pkst_noid=SF1700000001&pkst_mobile=13800001701"
				+ "&pkc_ref_uiid=" + SF + "&currentcommoncauseid=1&pkst_pay_freight=&pkst_collection_delivery=&pkst_remark=");
		MainPageMoreActivity more = Robolectric.buildActivity(MainPageMoreActivity.class).setup().get();
		// The more page's button only starts KdTaskActivity, so the test builds that screen
		// itself.
		more.findViewById(R.id.btn_kd_waitdeal_list).performClick();
		assertEquals(KdTaskActivity.class.getName(), started(more));
		KdTaskActivity tasks = Robolectric.buildActivity(KdTaskActivity.class).setup().get();
		ViewGroup rows = tasks.findViewById(R.id.layout_datalist);
		waitFor("the task", () -> rows.getChildCount() == 1);
		assertEquals("单号：SF1700000001", text(rows.getChildAt(0).findViewById(R.id.pkst_noid)));
		assertEquals("收件人电话无法接通", text(rows.getChildAt(0).findViewById(R.id.pkst_remark)));
		// View 1000 and the researchdata button deal with the task. The row leaves the list and
		// the question record's pkq_state becomes "1".
		tasks.findViewById(1000).performClick();
		tasks.findViewById(R.id.researchdata).performClick();
		toast("处理成功");
		waitFor("the list emptied", () -> rows.getChildCount() == 0);
		assertEquals("1", Backend.find("pz_kd_question", "pkst_noid", "SF1700000001").get("pkq_state"));

		ArrayList<String> noids = new ArrayList<String>(Arrays.asList("SF1700000001"));
		Map<String, String> p = Backend.find("pz_kd_something", "pkst_noid", "SF1700000001");
		KdTaskDealActivity deal;
		// All waits come after the block, so the lock on Backend.class is released before the test
		// waits for any reply.
		synchronized (Backend.class) { // decided while the server is still busy with the parcel's details
			deal = Robolectric.buildActivity(KdTaskDealActivity.class, new Intent(app, KdTaskDealActivity.class)
					.putExtra("pkst_noid", "2000").putStringArrayListExtra("datalist", noids)).setup().get();
			((EditText) deal.findViewById(R.id.pkst_remark)).setText("已约定 放门卫&打电话");
			deal.findViewById(R.id.btn_kd_checksdy).performClick();
		}
		// pkst_mobile4 shows the last four digits of the parcel's mobile: 1701 of 13800001701.
		waitFor("the parcel", () -> "1701".equals(text(deal.findViewById(R.id.pkst_mobile4))));
		assertEquals("正常派件中", text(deal.findViewById(R.id.pkst_state)));
		assertEquals(R.drawable.kd_logo_sf, logo(deal.getWindow().getDecorView()));
		// The locker check is expected to set the record's pkst_detail_state to "6".
		waitFor("to the locker", () -> "6".equals(p.get("pkst_detail_state")));
		// The remark holds "&", the same character that separates parameters in the server queries
		// above, and this checks it is stored whole.
		assertEquals("已约定 放门卫&打电话", p.get("pkst_remark"));
		// Ignoring sets pkst_check_astate to "1". Signing for another person then sets pkst_state
		// to "4" with the approval toast.
		deal.findViewById(R.id.btn_kd_commit_ignore).performClick();
		waitFor("ignored", () -> "1".equals(p.get("pkst_check_astate")));
		deal.findViewById(R.id.btn_kd_sign_other).performClick();
		waitFor("signed for", () -> "4".equals(p.get("pkst_state")));
		toast("审核成功！");
	}

	@Test
	public void shareShowsTheRecommendLinkItsCodeAndTheChooser() throws Exception {
		storeUser();
		String link = "http://www.courier-app.example/r/13800000001";
		// The share address is stored first. The share screen shows it as text, shows an image
		// beside it and puts it in the chooser's text.
		MyPreference.getInstance(app).SetUserShareUrl(link);
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		home.findViewById(R.id.linearShare).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ShareAppActivity.class.getName(), open.getComponent().getClassName());
		// Built from the very intent the home page started, so its extras reach the share screen.
		ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, open).setup().get();
		assertEquals(link, text(share.findViewById(R.id.textViewShareUrl)));
		assertFalse(((ImageView) share.findViewById(R.id.imageViewShareQr)).getDrawable() == null);
		share.findViewById(R.id.buttonShare).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, so the link is read from that inner
		// intent's EXTRA_TEXT.
		assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}
}

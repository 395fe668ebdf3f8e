/*
 * Drives the wallet screens in Robolectric against in-memory Backend tables. The account page
 * shows the balance, the points and the withdrawal log, and its links open the record, top-up and
 * withdrawal screens. A withdrawal made on MoneyActivityOut lands in the fund list and comes off
 * the balance. A top-up left unpaid changes nothing. The record lists show only the user's own
 * rows, newest first, and reload on a pull-down. Before each test the user gets a balance of 100
 * and 30 points, and the helpers wait for each screen's asynchronous load before anything is
 * asserted.
 */
package com.pz.kd.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.JobTest;
import com.fenrevio.xiaoshiqy.R;
import com.jalrera.activity.MyBackMoneyRecordActivity;
import com.jalrera.activity.MyMoneyActivfity;
import com.jalrera.activity.MyVantagesRecordActivity;
import com.jalrera.view.MyListView;
import com.pz.kd.util.CommonUtils;

import courierbackend.Backend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WalletJobsTest extends JobTest {

	/**
	 * The logged-in user's record map, which the screens' requests read and change; tests write to
	 * it to set the server-side balance and read it back to see what a request did.
	 */
	private Map<String, String> user;

	@Before
	public void user() {
		user = loggedInUser("13800000002", "pass02");
		user.put("sbu_account", "100");
		user.put("sbu_scores", "30");
		// lastClickTime is a static that outlives each test; setting it to 0 keeps an earlier
		// click from tripping the repeat-click guard on this test's first click.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
	}

	/**
	 * Builds the account page up to resumed and waits until tv_account shows the expected balance,
	 * because the balance arrives after setup; the controller is returned so a test can pause and
	 * resume the page to make it fetch again.
	 */
	private ActivityController<KdUserMyAccountPageActivity> wallet(final String balance) throws Exception {
		final ActivityController<KdUserMyAccountPageActivity> c = Robolectric.buildActivity(KdUserMyAccountPageActivity.class).setup();
		waitFor("balance " + balance, () -> balance.equals(text((TextView) c.get().findViewById(R.id.tv_account))));
		return c;
	}

	/**
	 * Each call takes one intent off the shadow's started-activity queue, so every click must be
	 * paired with its own read; it returns null when the click started nothing.
	 */
	private static Intent opened(Activity from, int id) {
		from.findViewById(id).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Builds a record from alternating field names and values and appends it to the named table,
	 * where the screens' requests will find it.
	 */
	private static void add(String table, String... fieldsAndValues) {
		Backend.table(table).add(Backend.record(fieldsAndValues));
	}

	/**
	 * The adapter counts a refresh header and a footer besides the data rows, so the wait is for
	 * rows + 2; for example, 25 records give a count of 27.
	 */
	private static ListAdapter listed(final Activity screen, int listId, final int rows) throws Exception {
		final MyListView list = (MyListView) screen.findViewById(listId);
		waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows + 2);
		return list.getAdapter();
	}

	/** The text of view id in row i of a list (position 0 is the list's refresh header). */
	private static String cell(ListAdapter rows, int i, int id) {
		// getView with no convertView and no parent inflates a fresh row each time, so reading a
		// cell has no effect on the list.
		return text((TextView) rows.getView(i + 1, null, null).findViewById(id));
	}

	/**
	 * The button id picks the channel, either the WeChat button or the Alipay button, while the
	 * amount field is the same for both.
	 */
	private void typeAndWithdraw(Activity out, String amount, int button) {
		((EditText) out.findViewById(R.id.pkwc_account1)).setText(amount);
		out.findViewById(button).performClick();
	}

	@Test
	public void walletShowsBalancePointsWithdrawalsAndLinks() throws Exception {
		// One processed withdrawal of 20 on channel code 2; the log should render it with the
		// WeChat label, the amount and the processed state.
		add("pz_kd_withdraw_cash", "sbu_ref_uiid", user.get("id"), "pkwc_account", "20", "pkwc_to", "2",
				"pkwc_state", "1", "pkwc_apply_time", "20240102100000");
		Activity w = wallet("100").get();
		assertEquals("30", text((TextView) w.findViewById(R.id.tv_point)));
		final LinearLayout log = (LinearLayout) w.findViewById(R.id.account_log);
		waitFor("withdrawal", () -> log.getChildCount() == 1);
		assertEquals("微信提现", text((TextView) log.getChildAt(0).findViewById(R.id.pkwc_to)));
		assertEquals("20", text((TextView) log.getChildAt(0).findViewById(R.id.pkwc_account)));
		assertEquals("已办理", text((TextView) log.getChildAt(0).findViewById(R.id.pkwc_state)));

		// Two different views open the same fund list; each link is clicked and checked in turn,
		// so one click yields one intent.
		assertEquals(MoneyActivityList.class.getName(), opened(w, R.id.setpage_rl_set).getComponent().getClassName());
		assertEquals(MoneyActivityList.class.getName(), opened(w, R.id.imageView2).getComponent().getClassName());
		assertEquals(MyVantagesRecordActivity.class.getName(), opened(w, R.id.myaccount_page).getComponent().getClassName());
		assertEquals(MyBackMoneyRecordActivity.class.getName(), opened(w, R.id.setpage_rl_modifypwd).getComponent().getClassName());
		assertEquals(MyMoneyActivfity.class.getName(), opened(w, R.id.setpage_rl_msg).getComponent().getClassName());
		assertEquals(MoneyActivityIn.class.getName(), opened(w, R.id.btn_in_money).getComponent().getClassName());
		Intent out = opened(w, R.id.btn_out_money);
		assertEquals(MoneyActivityOut.class.getName(), out.getComponent().getClassName());
		// The withdrawal screen is handed the balance on show as the sbu_account extra, and it
		// checks typed amounts against that value.
		assertEquals("100", out.getStringExtra("sbu_account"));
	}

	@Test
	public void walletShowsABalanceBelowOneWithItsZeroAndNoBalanceAsZero() throws Exception {
		// A balance of 0.5 must keep its leading zero, and a record with no balance field must
		// show 0 rather than an empty text.
		user.put("sbu_account", "0.5");
		wallet("0.5");
		user.remove("sbu_account");
		wallet("0");
	}

	@Test
	public void withdrawalOfTheWholeBalanceToAlipayIsListedPendingAndTakenOffTheBalance() throws Exception {
		ActivityController<KdUserMyAccountPageActivity> w = wallet("100");
		// The withdrawal screen is built from the exact intent the wallet's button produced, so it
		// carries the balance extra of 100.
		final Activity out = Robolectric.buildActivity(MoneyActivityOut.class, opened(w.get(), R.id.btn_out_money)).setup().get();
		typeAndWithdraw(out, "100", R.id.btn_out_account_to_zhifubao);
		// The screen finishes once the server reply arrives; waiting on isFinishing puts the toast
		// and balance checks after the reply.
		waitFor("reply", out::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("0", user.get("sbu_account"));

		// The withdrawal shows as one fund row with a currency sign, the Alipay label, the pending
		// state and a time in yyyy-MM-dd HH:mm:ss form.
		ListAdapter rows = listed(Robolectric.buildActivity(MoneyActivityList.class).setup().get(), R.id.listview_money_item, 1);
		assertEquals("￥100", cell(rows, 0, R.id.sbaf_changgeamount));
		assertEquals("支付宝提现", cell(rows, 0, R.id.sbaf_changgeto));
		assertEquals("待审核", cell(rows, 0, R.id.sbaf_changgeremark));
		assertTrue(cell(rows, 0, R.id.sbaf_changgetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// A pause and resume makes the wallet fetch again, so the shown balance falls from 100 to
		// 0.
		w.pause().resume();
		waitFor("balance 0", () -> "0".equals(text((TextView) w.get().findViewById(R.id.tv_account))));
	}

	@Test
	public void withdrawalRefusesNoAmountQuickRepeatsMoreThanTheBalanceAndMoreThanTheServerHolds() throws Exception {
		Intent start = opened(wallet("100").get(), R.id.btn_out_money);
		Activity out = Robolectric.buildActivity(MoneyActivityOut.class, start).setup().get();
		// An empty amount is refused on the screen itself with the empty-or-insufficient toast.
		typeAndWithdraw(out, "", R.id.btn_out_account_to_weixin);
		assertEquals("提现金额为空或不足，请重新输入！", ShadowToast.getTextOfLatestToast());
		// The amount 50 is valid, but this click follows the previous one at once, so the
		// repeat-click guard answers instead.
		typeAndWithdraw(out, "50", R.id.btn_out_account_to_weixin);
		assertEquals("请求已提交，请无连续点击！", ShadowToast.getTextOfLatestToast());
		// With the guard cleared, 101 is checked against the balance extra of 100 and refused
		// locally, and the screen stays open.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		typeAndWithdraw(out, "101", R.id.btn_out_account_to_weixin);
		assertEquals("提现金额为空或不足，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertFalse(out.isFinishing());

		// Spent elsewhere since the wallet showed 100: the server refuses.
		user.put("sbu_account", "20");
		// The record now holds 20 while the screen still knows 100, so 50 passes the screen's
		// check and only the server refuses it: the balance is unchanged and neither the
		// withdrawal table nor the fund table gains a row.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		typeAndWithdraw(out, "50", R.id.btn_out_account_to_weixin);
		waitFor("reply", out::isFinishing);
		assertEquals("余额不足，提现失败", ShadowToast.getTextOfLatestToast());
		assertEquals("20", user.get("sbu_account"));
		assertTrue(Backend.table("pz_kd_withdraw_cash").isEmpty());
		assertTrue(Backend.table("sys_base_acount_fund").isEmpty());
	}

	@Test
	public void topUpLeftUnpaidCreditsNothing() throws Exception {
		Activity in = Robolectric.buildActivity(MoneyActivityIn.class, opened(wallet("100").get(), R.id.btn_in_money)).setup().get();
		((EditText) in.findViewById(R.id.et_money_in)).setText("50");
		in.findViewById(R.id.linear_select_bank).performClick();
		// The bank picker is started for a result; its intent is replayed into a real
		// SelectBankActivity, and that activity's result intent is fed back to the top-up screen
		// as the framework would deliver it.
		Intent pick = shadowOf(in).getNextStartedActivityForResult().intent;
		Activity bank = Robolectric.buildActivity(SelectBankActivity.class, pick).setup().get();
		bank.findViewById(R.id.btn_self_set).performClick();
		shadowOf(in).receiveResult(pick, Activity.RESULT_OK, shadowOf(bank).getResultIntent());
		assertEquals("支付宝", text((TextView) in.findViewById(R.id.tv_pay_channel)));
		// Paying without a finished Alipay payment shows the unpaid message and leaves 100 both in
		// the record and on a freshly built wallet.
		in.findViewById(R.id.btn_pay).performClick();
		assertEquals("支付宝未支付，未充值", text((TextView) in.findViewById(R.id.tv_pay_result)));
		assertEquals("100", user.get("sbu_account"));
		wallet("100");
	}

	@Test
	public void fundPointsAndCashBackRecordsShowTheUsersOwn() throws Exception {
		// Each table gets a row for this user; the cash-back table also gets one for a fresh,
		// unrelated id, which must not be listed.
		String me = user.get("id");
		add("sys_base_acount_fund", "sbu_ref_uiid", me, "sbaf_type", "1", "sbaf_changgeamount", "-30",
				"sbaf_changgetime", "20240102100000", "sbaf_changgeremark", "提现到支付宝");
		add("sys_base_acount_fund", "sbu_ref_uiid", me, "sbaf_type", "2", "sbaf_changgeamount", "5",
				"sbaf_changgetime", "20240103100000", "sbaf_changgeremark", "签到");
		add("pz_kd_cash_back", "sbu_ref_uiid", me, "pkcb_noid", "SF1001", "pkcb_account", "3",
				"pkcb_state", "0", "pkcb_time", "20240104100000");
		add("pz_kd_cash_back", "sbu_ref_uiid", Backend.newId(), "pkcb_noid", "SF2002", "pkcb_account", "9",
				"pkcb_state", "1", "pkcb_time", "20240104100000");

		// The fund screen and the points screen read the same table and split it by sbaf_type:
		// type 1 is money and shows a currency sign, type 2 is points and shows none; each lists
		// exactly one row.
		ListAdapter fund = listed(Robolectric.buildActivity(MyMoneyActivfity.class).setup().get(), R.id.listview_my_vantages_item, 1);
		assertEquals("￥-30", cell(fund, 0, R.id.tv_vantages_modify));
		assertEquals("2024-01-02 10:00:00", cell(fund, 0, R.id.tv_vantages_modify_time));
		assertEquals("提现到支付宝", cell(fund, 0, R.id.tv_vantages_modify_remark));
		ListAdapter points = listed(Robolectric.buildActivity(MyVantagesRecordActivity.class).setup().get(), R.id.listview_my_vantages_item, 1);
		assertEquals("5", cell(points, 0, R.id.tv_vantages_modify));
		assertEquals("签到", cell(points, 0, R.id.tv_vantages_modify_remark));
		ListAdapter back = listed(Robolectric.buildActivity(MyBackMoneyRecordActivity.class).setup().get(), R.id.listview_my_back_money_item, 1);
		assertEquals("SF1001", cell(back, 0, R.id.tv_back_money_id));
		assertEquals("￥3", cell(back, 0, R.id.tv_back_money_modify));
		// A cash-back state of 0 renders as pending.
		assertEquals("待审核", cell(back, 0, R.id.tv_back_money_state));
	}

	@Test
	public void recordListComesWholeNewestFirstWithoutLoadMoreAndPullingDownReloads() throws Exception {
		for (int i = 10; i < 35; i++) {
			// Amounts 10 to 34, with the minute field of each time equal to the amount, so
			// newest-first order puts 34 at row 0 and 10 at row 24.
			add("sys_base_acount_fund", "sbu_ref_uiid", user.get("id"), "sbaf_type", "1", "sbaf_changgeamount", "" + i,
					"sbaf_changgetime", "2024010110" + i + "00", "sbaf_changgeremark", "返现");
		}
		Activity screen = Robolectric.buildActivity(MyMoneyActivfity.class).setup().get();
		ListAdapter rows = listed(screen, R.id.listview_my_vantages_item, 25);
		assertEquals("￥34", cell(rows, 0, R.id.tv_vantages_modify));
		assertEquals("￥10", cell(rows, 24, R.id.tv_vantages_modify));
		// Adapter position 26 is the footer, after the header and 25 rows; its first child being
		// GONE means no load-more control is offered.
		View footer = ((ViewGroup) rows.getView(26, null, null)).getChildAt(0);
		assertEquals(View.GONE, footer.getVisibility());

		// A newer record added after the first load must appear only after the pull-down reload.
		add("sys_base_acount_fund", "sbu_ref_uiid", user.get("id"), "sbaf_type", "1", "sbaf_changgeamount", "88",
				"sbaf_changgetime", "20240201100000", "sbaf_changgeremark", "返现");
		MyListView list = (MyListView) screen.findViewById(R.id.listview_my_vantages_item);
		// A synthetic drag sharing one down time: down at y 10, move to y 900, up; the list is
		// expected to refresh and then hold 26 rows with the new 88 first.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
		rows = listed(screen, R.id.listview_my_vantages_item, 26);
		assertEquals("￥88", cell(rows, 0, R.id.tv_vantages_modify));
	}
}

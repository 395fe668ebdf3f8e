/*
 * Drives the admin screens in Robolectric against in-memory Backend tables. It covers the store
 * list with its state filter, approval, disabling, search and call button; a store's top-up of
 * service days and SMS credit; approving and disabling users, where a disabled user cannot log in;
 * SMS template approval and the use of an approved template as the store's default; and the home
 * page hiding the admin section from other accounts. Rows are found by the fixed view ids the
 * screens give them (100, 2000, 3000), and the tests assert on the live record maps that the
 * screens' requests change.
 */
package com.pz.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrevio.xiaoshiqy.JobTest;
import com.fenrevio.xiaoshiqy.LoginActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.sms.SmsManagePageActivity;
import com.pz.kd.util.MyPreference;

import courierbackend.Backend;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin section of the home page: stores, their top-up, users and SMS templates. */
public class AdminJobsTest extends JobTest {

	/** Logs in the account that the home page shows the admin section to; returns its own store (in use). */
	private Map<String, String> admin() {
		Map<String, String> user = loggedInUser("13800000000", "123456");
		// The admin name is set in both the user record and MyPreference, and ifauditing is set to
		// 1; the same login without these steps sees the admin section hidden.
		user.put("name", "xiaoshimanager");
		user.put("ifauditing", "1");
		MyPreference.getInstance(app).SetCurrentUserName("xiaoshimanager");
		// Returns the live record of the admin's own store, which the screens list as in use.
		return Backend.find("sys_base_dept", "id", user.get("sbd_ref_uiid"));
	}

	/**
	 * Adds a store under a fresh id; state 0 lists as pending and 1 as in use.
	 */
	private static Map<String, String> store(String name, String phone, String state) {
		Map<String, String> dept = Backend.record("id", Backend.newId(), "ch_name", name, "phone", phone, "pz_bld_state", state);
		Backend.table("sys_base_dept").add(dept);
		return dept;
	}

	/**
	 * Adds a user with no ifauditing field, which the pending filter lists; usertype 1 renders as
	 * the courier label.
	 */
	private static Map<String, String> user(String mobile, String name, String usertype, Map<String, String> dept) {
		Map<String, String> user = Backend.record("id", Backend.newId(), "mobile", mobile, "password", "123456", "name", name,
				"usertype", usertype, "sbd_ref_uiid", dept.get("id"), "create_date", "2024-03-05 10:20:30");
		Backend.table("sys_base_user").add(user);
		return user;
	}

	/**
	 * Adds a template for the store and submitter; state 1 is pending and listed for review, 0 is
	 * never listed, and approval sets 2.
	 */
	private static Map<String, String> template(Map<String, String> dept, Map<String, String> user, String state, String content) {
		Map<String, String> t = Backend.record("pkm_uiid", Backend.newId(), "sbd_ref_uiid", dept.get("id"), "pkm_content", content,
				"pkm_state", state, "pkm_user", user.get("id"), "pkm_apply_time", "2024-03-06 09:00:00");
		Backend.table("pz_kd_messageinfotemp").add(t);
		return t;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static LinearLayout list(Activity screen, int id) {
		return (LinearLayout) screen.findViewById(id);
	}

	private static String text(LinearLayout list, int row, int id) {
		return text((TextView) list.getChildAt(row).findViewById(id));
	}

	/** Checks the radio button with that label: the screens query with the label as the state. */
	private static void filter(Activity screen, String label) {
		RadioGroup group = (RadioGroup) screen.findViewById(R.id.radioGroup1);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (label.equals(((TextView) group.getChildAt(i)).getText().toString())) {
				group.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void adminListsStoresApprovesOneAndCallsIt() throws Exception {
		admin();
		// The pending store beside the admin's own in-use store gives 2 rows unfiltered, and the
		// pending filter leaves 1.
		final Map<String, String> east = store("东门便利店", "13911110001", "0");
		Activity home = start(com.fenrevio.xiaoshiqy.MainPageActivity.class, new Intent());
		assertEquals(View.VISIBLE, home.findViewById(R.id.role_other).getVisibility());
		home.findViewById(R.id.btn_bld_manage).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(BldPageActivity.class.getName(), open.getComponent().getClassName());
		final BldPageActivity screen = start(BldPageActivity.class, open);
		final LinearLayout rows = list(screen, R.id.bld_list);
		waitFor("all stores", () -> rows.getChildCount() == 2);

		filter(screen, "待审核");
		waitFor("pending stores", () -> rows.getChildCount() == 1);
		assertEquals("便利店：东门便利店", text(rows, 0, R.id.ch_name));
		ToggleButton state = (ToggleButton) rows.getChildAt(0).findViewById(2000);
		assertEquals("待审核", text(state));
		state.performClick();
		// Approving under the pending filter reloads with both stores, so the count returns to 2
		// and the new store's record now holds 1.
		waitFor("approval and reload", () -> rows.getChildCount() == 2);
		assertTrue(ShadowToast.showedToast("便利店已审核通过"));
		assertEquals("1", east.get("pz_bld_state"));
		assertEquals("使用中", text((TextView) rows.getChildAt(1).findViewById(2001)));

		((EditText) screen.findViewById(R.id.bld_key)).setText("东门");
		screen.findViewById(R.id.btn_bld_search).performClick();
		waitFor("search", () -> rows.getChildCount() == 1);
		assertEquals("便利店：东门便利店", text(rows, 0, R.id.ch_name));
		// View 100 in a row starts ACTION_CALL with the store's phone as a tel: URI.
		rows.getChildAt(0).findViewById(100).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911110001", call.getDataString());
	}

	@Test
	public void adminTopsUpAStore() throws Exception {
		final Map<String, String> own = admin();
		// Presets the store's task user, end date and SMS count, which the top-up screen shows
		// before any change.
		own.put("pkb_task_user", "Zhang San");
		own.put("pkb_active_endtime", "2030-01-10");
		own.put("pkb_sms_acount", "5");
		BldPageActivity stores = start(BldPageActivity.class, new Intent());
		final LinearLayout rows = list(stores, R.id.bld_list);
		waitFor("stores", () -> rows.getChildCount() == 1);
		((ViewGroup) rows.getChildAt(0).findViewById(2000).getParent()).getChildAt(2).performClick();
		Intent open = shadowOf(stores).getNextStartedActivityForResult().intent;
		final BldMoneyPageActivity screen = start(BldMoneyPageActivity.class, open);
		final TextView endDate = (TextView) screen.findViewById(R.id.pkf_before_date);
		final TextView credit = (TextView) screen.findViewById(R.id.pkf_before_count);
		waitFor("the store", () -> "2030-01-10".equals(text(endDate)));
		assertEquals("测试便利店", text((TextView) screen.findViewById(R.id.sbd_ref_uiid)));
		assertEquals("Zhang San", text((TextView) screen.findViewById(R.id.sbu_ref_uiid)));
		assertEquals("5", text(credit));

		((EditText) screen.findViewById(R.id.pkf_month_money)).setText("30");
		((EditText) screen.findViewById(R.id.pkf_add_day)).setText("30");
		((EditText) screen.findViewById(R.id.pkf_sms_money)).setText("10");
		((EditText) screen.findViewById(R.id.pkf_sms_count)).setText("100");
		// Thirty added days move the end date on from the stored end date rather than from today,
		// and 100 messages raise the credit from 5 to 105.
		screen.findViewById(R.id.btn_add_money).performClick();
		waitFor("the reload", () -> "2030-02-09".equals(text(endDate)));
		// The button is enabled again once the reply has been handled.
		assertTrue(screen.findViewById(R.id.btn_add_money).isEnabled());
		assertEquals("105", text(credit));
		assertEquals("2030-02-09", own.get("pkb_active_endtime"));
		assertEquals("105", own.get("pkb_sms_acount"));
		assertTrue(ShadowToast.showedToast("充值成功：有效期至2030-02-09，短信105条"));
	}

	@Test
	public void adminApprovesAPendingUser() throws Exception {
		admin();
		final Map<String, String> courier = user("13900000001", "李四", "1", store("东门便利店", "13911110001", "1"));
		UserPageActivity screen = start(UserPageActivity.class, new Intent());
		final LinearLayout rows = list(screen, R.id.kd_user_list);
		filter(screen, "待审核");
		waitFor("pending users", () -> rows.getChildCount() == 1);
		// A pending user's row shows the name, the mobile in view 100, the role label, the store,
		// the creation time and the not-audited label.
		assertEquals("李四", text(rows, 0, R.id.name));
		assertEquals("13900000001", text(rows, 0, 100));
		assertEquals("快递员", text(rows, 0, R.id.postsid));
		assertEquals("东门便利店", text(rows, 0, R.id.ch_name));
		assertEquals("2024-03-05 10:20:30", text(rows, 0, R.id.create_date));
		assertEquals("未审核", text(rows, 0, R.id.button1));
		rows.getChildAt(0).findViewById(2000).performClick();
		// The toggle, view 2000, sets ifauditing to 1.
		waitFor("approval", () -> "1".equals(courier.get("ifauditing")));
	}

	@Test
	public void adminApprovesAPendingTemplate() throws Exception {
		admin();
		Map<String, String> east = store("东门便利店", "13911110001", "1");
		Map<String, String> worker = user("13900000001", "李四", "0", east);
		// Only the pending template is listed; the draft in state 0 is not.
		final Map<String, String> pending = template(east, worker, "1", "您的快递已到东门便利店，请凭取件码取件");
		template(east, worker, "0", "草稿模板");
		SmsPageActivity screen = start(SmsPageActivity.class, new Intent());
		final LinearLayout rows = list(screen, R.id.kd_sms_list);
		waitFor("pending templates", () -> rows.getChildCount() == 1);
		assertEquals("提交人：李四", text(rows, 0, R.id.name));
		assertEquals("便利店：东门便利店", text(rows, 0, R.id.ch_name));
		assertEquals("联系电话：13911110001", text(rows, 0, R.id.phone));
		assertEquals("状态：待审核", text(rows, 0, R.id.pkm_state));
		assertEquals(pending.get("pkm_content"), text(rows, 0, R.id.pkm_content));
		// View 3000 approves; the state becomes 2 and the reload empties the pending list.
		rows.getChildAt(0).findViewById(3000).performClick();
		waitFor("approval", () -> ShadowToast.showedToast("审核通过"));
		assertEquals("2", pending.get("pkm_state"));
		waitFor("the reload", () -> rows.getChildCount() == 0);
	}

	@Test
	public void oldAdminMenuOpensTheAdminScreens() {
		// This MainPageActivity belongs to the admin package, not the home screen; its four
		// buttons must open the four admin screens in order.
		MainPageActivity menu = start(MainPageActivity.class, new Intent());
		int[] buttons = { R.id.btn_bld_manage, R.id.btn_bld_user_manage, R.id.btn_bld_sms_manage, R.id.btn_bld_suggest };
		Class<?>[] screens = { BldPageActivity.class, UserPageActivity.class, SmsPageActivity.class, SuggestPageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// These two screens are only built, which shows that they start without error.
		start(SuggestPageActivity.class, new Intent());
		start(SmsRechargePageActivity.class, new Intent());
	}

	// ---- the rules ----

	@Test
	public void homePageHidesTheAdminSectionFromOtherAccounts() {
		// The same account without the admin name and audit flag sees both admin parts hidden.
		loggedInUser("13800000000", "123456");
		Activity home = start(com.fenrevio.xiaoshiqy.MainPageActivity.class, new Intent());
		assertEquals(View.GONE, home.findViewById(R.id.role_other).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.linearOther).getVisibility());
	}

	@Test
	public void disablingAStoreInUsePutsItBackToPending() throws Exception {
		// Under the in-use filter only the admin's own store shows, with its toggle checked;
		// clicking it sets the state to 0, so the pending filter then lists both stores.
		final Map<String, String> own = admin();
		store("东门便利店", "13911110001", "0");
		final BldPageActivity screen = start(BldPageActivity.class, new Intent());
		final LinearLayout rows = list(screen, R.id.bld_list);
		waitFor("all stores", () -> rows.getChildCount() == 2);
		filter(screen, "使用中");
		waitFor("stores in use", () -> rows.getChildCount() == 1);
		ToggleButton state = (ToggleButton) rows.getChildAt(0).findViewById(2000);
		assertEquals("便利店：测试便利店", text(rows, 0, R.id.ch_name));
		assertTrue(state.isChecked());
		state.performClick();
		waitFor("the change and reload", () -> rows.getChildCount() == 2);
		assertTrue(ShadowToast.showedToast("便利店已改为待审核"));
		assertEquals("0", own.get("pz_bld_state"));
		filter(screen, "待审核");
		waitFor("pending stores", () -> rows.getChildCount() == 2);
	}

	@Test
	public void firstTopUpRunsFromToday() throws Exception {
		admin();
		// A store with no end date yet: 10 days run from today, today is stored as the start date,
		// and the SMS credit shows 0.
		final Map<String, String> east = store("东门便利店", "13911110001", "0");
		Intent open = new Intent().putExtra("pkb_uiid", east.get("id"));
		final BldMoneyPageActivity screen = start(BldMoneyPageActivity.class, open);
		final TextView endDate = (TextView) screen.findViewById(R.id.pkf_before_date);
		waitFor("the store", () -> "东门便利店".equals(text((TextView) screen.findViewById(R.id.sbd_ref_uiid))));
		assertEquals("", text(endDate));
		((EditText) screen.findViewById(R.id.pkf_add_day)).setText("10");
		screen.findViewById(R.id.btn_add_money).performClick();
		final String end = LocalDate.now().plusDays(10).toString();
		waitFor("the reload", () -> end.equals(text(endDate)));
		assertEquals("0", text((TextView) screen.findViewById(R.id.pkf_before_count)));
		assertEquals(LocalDate.now().toString(), east.get("pkb_active_starttime"));
	}

	@Test
	public void reviewedUsersLeaveThePendingListAndADisabledOneCannotLogIn() throws Exception {
		admin();
		Map<String, String> east = store("东门便利店", "13911110001", "1");
		final Map<String, String> courier = user("13900000001", "李四", "1", east);
		user("13900000002", "王五", "0", east);
		UserPageActivity screen = start(UserPageActivity.class, new Intent());
		final LinearLayout rows = list(screen, R.id.kd_user_list);
		filter(screen, "待审核");
		// Neither user has ifauditing, so both are pending; the search narrows the list to the one
		// whose name matches.
		waitFor("pending users", () -> rows.getChildCount() == 2);
		((EditText) screen.findViewById(R.id.search_key)).setText("李");
		screen.findViewById(R.id.btn_search_user).performClick();
		waitFor("the user found", () -> rows.getChildCount() == 1);
		final View toggle = rows.getChildAt(0).findViewById(2000);
		// The first click enables the user (ifauditing 1) and the second disables them (2); a
		// disabled user leaves the pending list and is refused at login with the disabled-account
		// toast.
		toggle.performClick();
		waitFor("enabled", () -> "1".equals(courier.get("ifauditing")));
		toggle.performClick();
		waitFor("disabled", () -> "2".equals(courier.get("ifauditing")));

		UserPageActivity again = start(UserPageActivity.class, new Intent());
		final LinearLayout left = list(again, R.id.kd_user_list);
		filter(again, "待审核");
		waitFor("pending users", () -> left.getChildCount() == 1);
		assertEquals("王五", text(left, 0, R.id.name));

		MyPreference.getInstance(app).SetLoginName("");
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.user_code)).setText("13900000001");
		((EditText) login.findViewById(R.id.user_pass)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the refusal", () -> ShadowToast.showedToast("该账号已被禁用"));
	}

	@Test
	public void anApprovedTemplateCanBeChosenByItsStore() throws Exception {
		// The store's SMS page lists the pending template but offers no templates as the default
		// until that template is approved.
		Map<String, String> worker = loggedInUser("13900000001", "123456");
		final Map<String, String> east = Backend.find("sys_base_dept", "id", worker.get("sbd_ref_uiid"));
		Map<String, String> pending = template(east, worker, "1", "您的快递已到，请凭取件码取件");
		assertEquals(0, templatesOffered().length);

		SmsPageActivity review = start(SmsPageActivity.class, new Intent());
		final LinearLayout rows = list(review, R.id.kd_sms_list);
		waitFor("pending templates", () -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(3000).performClick();
		waitFor("approval", () -> "2".equals(pending.get("pkm_state")));

		CharSequence[] offered = templatesOffered();
		// After approval the picker offers exactly that template's content, and choosing it stores
		// its id as the store's default template.
		assertEquals(Arrays.asList(pending.get("pkm_content")), Arrays.asList(offered));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("the default", () -> pending.get("pkm_uiid").equals(east.get("pkb_default_sms_template")));
	}

	/** The templates that the store's SMS page offers as its default. */
	private CharSequence[] templatesOffered() throws Exception {
		// Opens the store's SMS page, waits for its single template row, then opens the default
		// picker and returns the dialog's items.
		final SmsManagePageActivity screen = start(SmsManagePageActivity.class, new Intent());
		final LinearLayout rows = list(screen, R.id.sms_list);
		waitFor("the store's templates", () -> rows.getChildCount() == 1);
		screen.findViewById(R.id.btn_select_defaultsms).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getItems();
	}
}

/*
 * Robolectric tests that drive the account screens through their widgets against the backend that
 * JobTest starts, then check the rows the backend holds. register walks the whole sign-up flow
 * from the login screen and returns the new user row; the first test calls it three times to cover
 * opening a store, joining it, and a courier account. The other two tests begin from
 * JobTest.loggedInUser. Replies come from other threads, so most checks go through waitFor, which
 * idles the main looper until they hold.
 */
package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrera.activity.NearByExpressGroupTab;
import com.jalrera.activity.SelectMoreActivity;
import com.pz.kd.phone.KdPhoneActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.MyPreference;
import com.pz.set.KdSetPageActivity;

import courierbackend.Backend;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Register, change the password, and the tab shell that a login opens. */
public class AccountJobsTest extends JobTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast is compared, so an identical toast shown earlier in the same test
	 * would satisfy this at once.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Starts the login screen with the package's launch intent, as the launcher does.
	 */
	private LoginActivity startLogin() {
		return Robolectric.buildActivity(LoginActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	/**
	 * Registers from the login screen (kind: the row of the user-type dialog; store: the store to
	 * join, or null to open one), then logs in with the form that the new account filled.
	 */
	private Map<String, String> register(String mobile, int kind, String store, boolean refusals) throws Exception {
		final LoginActivity login = startLogin();
		login.findViewById(R.id.btn_register).performClick();
		// The register screen is started for a result; the request is kept so that result can be
		// handed back to login at the end.
		Intent request = shadowOf(login).getNextStartedActivity();
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		type(register, R.id.user_code, mobile);
		// A person takes longer than the screen's 3-second double-click guard between two clicks.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		// The request sends an SMS through the backend; its toast confirms the send before the
		// outbox is read.
		register.findViewById(R.id.btn_get_register_code).performClick();
		waitForToast("验证码已发送");
		// The code is taken from the SMS the backend put in its outbox: the last six characters of
		// its content.
		String content = Backend.find("outbox", "to", mobile).get("content");
		String code = content.substring(content.length() - 6);
		register.findViewById(R.id.btn_select_postid).performClick();
		// The user-type dialog; kind is a view id inside it, and the tests pass tv_dialog_bld_user
		// for store users and tv_dialog_kdy_user for the courier, who ends with usertype "1"
		// instead of "0".
		final AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
		kinds.findViewById(kind).performClick();
		((CheckBox) register.findViewById(R.id.bld_exist)).setChecked(store != null);
		type(register, R.id.user_pass, "pass1");
		type(register, R.id.user_pass1, "pass1");
		// The server checks the code: a wrong one is refused when the form is sent.
		type(register, R.id.user_check_code, refusals ? ("000000".equals(code) ? "111111" : "000000") : code);
		// Mismatched passwords are caught on the device before anything is sent: the toast shows
		// at once and page one stays visible; then the passwords are made equal again.
		if (refusals) {
			type(register, R.id.user_pass1, "pass2");
			register.findViewById(R.id.btn_goto_nextpage).performClick();
			assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
			assertTrue(register.findViewById(R.id.activity_register1).isShown());
			type(register, R.id.user_pass1, "pass1");
		}
		// Going on with matching passwords shows page two; a wrong code is not caught here, only
		// when the form is submitted.
		register.findViewById(R.id.btn_goto_nextpage).performClick();
		assertTrue(register.findViewById(R.id.activity_register2).isShown());
		if (store == null) {
			// A new store is named after the mobile's last two digits: 13900000001 gives "新店01",
			// which the first test asserts.
			type(register, R.id.ch_name, "新店" + mobile.substring(9));
			type(register, R.id.phone, "01088886666");
			type(register, R.id.dutyman, "张三");
			// The ampersand must come back unchanged in the store's remark, which the first test
			// checks.
			type(register, R.id.remark, "望京&东门");
		} else {
			register.findViewById(R.id.btn_select_bld).performClick();
			// The store list comes from the backend, so the test waits until a new dialog replaces
			// the user-type one, then clicks the item whose text equals store.
			waitFor("stores", () -> ShadowAlertDialog.getLatestAlertDialog() != kinds);
			ShadowAlertDialog stores = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			stores.clickOnItem(Arrays.asList(stores.getItems()).indexOf(store));
			assertEquals(store, text((TextView) register.findViewById(R.id.tv_select_bld)));
		}
		if (refusals) {
			// The double-click guard is reset before each submit as well, since the test clicks
			// within three seconds.
			ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
			register.findViewById(R.id.btn_sumbit).performClick();
			// The server refuses the wrong code and no user row with this mobile exists
			// afterwards; the test goes back to page one, types the real code and returns to page
			// two.
			waitForToast("验证码错误");
			assertNull(Backend.find("sys_base_user", "mobile", mobile));
			register.findViewById(R.id.btn_goto_prepage).performClick();
			type(register, R.id.user_check_code, code);
			register.findViewById(R.id.btn_goto_nextpage).performClick();
		}
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		register.findViewById(R.id.btn_sumbit).performClick();
		// A successful submit finishes the register screen; Robolectric delivers no activity
		// result by itself, so the result intent is passed to login by hand.
		waitFor("registered", register::isFinishing);
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		// Login fills its form from that result with the new mobile and pass1.
		waitFor("login form", () -> mobile.equals(text((EditText) login.findViewById(R.id.user_code))));
		assertEquals("pass1", text((EditText) login.findViewById(R.id.user_pass)));
		login.findViewById(R.id.btn_login).performClick();
		// A fresh account is sent to SelectMoreActivity, the company choice that LoginTest's
		// first-login test goes through.
		waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(SelectMoreActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Clearing the saved login name keeps the next login screen from logging in by itself, so
		// the next register call starts from an empty form.
		MyPreference.getInstance(app).SetLoginName("");
		return Backend.find("sys_base_user", "mobile", mobile);
	}

	/**
	 * The row linking a user to a store, found by the user's id; it holds the roles and state
	 * checked below.
	 */
	private static Map<String, String> link(Map<String, String> user) {
		return Backend.find("sys_dept_rel_user", "user_uiid", user.get("id"));
	}

	/**
	 * The founder opens a store and gets usertype "0" with role "3"; the worker joins it with role
	 * "0" and state "0"; the courier gets usertype "1" and a store of its own, named "新店03" from
	 * mobile 13900000003. Only the first run goes through the refusals.
	 */
	@Test
	public void registerAStoreWorkerOpeningAStoreOneJoiningItAndACourier() throws Exception {
		Map<String, String> founder = register("13900000001", R.id.tv_dialog_bld_user, null, true);
		Map<String, String> store = Backend.find("sys_base_dept", "id", founder.get("sbd_ref_uiid"));
		assertEquals("新店01", store.get("ch_name"));
		assertEquals("望京&东门", store.get("remark"));
		assertEquals("0", founder.get("usertype"));
		assertEquals("3", link(founder).get("sdru_roles"));

		Map<String, String> worker = register("13900000002", R.id.tv_dialog_bld_user, "新店01", false);
		assertEquals(store.get("id"), worker.get("sbd_ref_uiid"));
		assertEquals("0", link(worker).get("sdru_roles"));
		assertEquals("0", link(worker).get("sdru_state"));

		Map<String, String> courier = register("13900000003", R.id.tv_dialog_kdy_user, null, false);
		assertEquals("1", courier.get("usertype"));
		assertEquals("新店03", Backend.find("sys_base_dept", "id", courier.get("sbd_ref_uiid")).get("ch_name"));
		// The backend keeps the password as typed, so it is compared directly.
		assertEquals("pass1", courier.get("password"));
	}

	/**
	 * A wrong old password is refused by the server, mismatched new ones on the device while the
	 * screen stays open, and a valid change stores the new password, which then logs in.
	 */
	@Test
	public void changePasswordChecksTheOldOneAndOnlyTheNewOneLogsIn() throws Exception {
		Map<String, String> user = loggedInUser("13900000010", "old1");
		ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
		type(modify, R.id.old_pass, "wrong");
		type(modify, R.id.user_pass, "new1");
		type(modify, R.id.user_pass1, "new1");
		modify.findViewById(R.id.btn_submit).performClick();
		waitForToast("原密码错误");
		type(modify, R.id.old_pass, "old1");
		type(modify, R.id.user_pass1, "new2");
		modify.findViewById(R.id.btn_submit).performClick();
		// The mismatch is found before any request, so the toast is already there without waiting.
		assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		type(modify, R.id.user_pass, "new&1");
		type(modify, R.id.user_pass1, "new&1");
		modify.findViewById(R.id.btn_submit).performClick();
		waitFor("changed", modify::isFinishing);
		// user is the same map that loggedInUser added to the backend table, so the stored change
		// is visible in it.
		assertEquals("new&1", user.get("password"));

		LoginActivity login = startLogin();
		// loggedInUser saved old1 as the password, so the login the screen tries by itself on
		// start fails with the wrong-credentials toast.
		waitForToast("用户名或密码错误");
		type(login, R.id.user_code, "13900000010");
		type(login, R.id.user_pass, "new&1");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
	}

	/**
	 * Tabs are visited in the order 0, 2, 1, 3; tab 0 is selected at start, so it needs no click.
	 * Each round checks the current tab, the screen its intent names, that this screen can be
	 * created, and every button's top icon and text colour.
	 */
	@Test
	public void theRadioButtonsSwitchTheFourTabs() throws Exception {
		loggedInUser("13900000020", "pass1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// These arrays and screens share one index per tab, in the order of MainConfigModel's tab
		// classes; the fourth tab's button is RadioButton4.
		int[] buttons = { R.id.RadioButton0, R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton4 };
		int[] on = { R.drawable.btn_tab_one_on_icon, R.drawable.btn_tab_two_on_icon, R.drawable.btn_tab_three_on_icon, R.drawable.btn_tab_five_on_icon };
		int[] off = { R.drawable.btn_tab_one_off_icon, R.drawable.btn_tab_two_off_icon, R.drawable.btn_tab_three_off_icon, R.drawable.btn_tab_five_off_icon };
		Class<?>[] screens = { MainPageActivity.class, NearByExpressGroupTab.class, KdPhoneActivity.class, KdSetPageActivity.class };
		for (int selected : new int[] { 0, 2, 1, 3 }) {
			if (selected != 0) {
				main.findViewById(buttons[selected]).performClick();
			}
			// Idling lets the tab change that the click posted run before the checks.
			ShadowLooper.idleMainLooper();
			assertEquals(selected, main.getTabHost().getCurrentTab());
			Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens[selected].getName(), tab.getComponent().getClassName());
			// Created only: Robolectric's TabHost starts no content, and under Robolectric the
			// nearby group's own LocalActivityManager cannot start its child on onStart.
			Robolectric.buildActivity(screens[selected].asSubclass(Activity.class), tab).create();
			for (int i = 0; i < 4; i++) {
				RadioButton button = (RadioButton) main.findViewById(buttons[i]);
				// Index 1 of getCompoundDrawables is the top drawable; only the selected tab shows
				// its on icon and main colour, the other three the off icon and second colour.
				assertEquals(i == selected ? on[i] : off[i], shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
				assertEquals(main.getResources().getColor(i == selected ? R.color.main_color : R.color.second_color),
						button.getCurrentTextColor());
			}
		}
	}
}

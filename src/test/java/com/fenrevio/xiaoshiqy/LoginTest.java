/*
 * Robolectric tests of the login screen against the backend that JobTest prepares: bad
 * credentials, a first login through company choice and SMS template setup, a password reset by
 * SMS, and the title taps that open the server-mode screen. Users are planted through dept, which
 * leaves them logged out. Each flow takes the next started intent from a shadow, builds that
 * screen from it, and passes results back by hand.
 */
package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrera.activity.SelectMoreActivity;
import com.pz.kd.sms.SmsManageAddPageActivity;
import com.pz.kd.sms.SmsManagePageActivity;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.SysPreference;
import com.pz.set.KdSetSysConfigActivity;

import courierbackend.Backend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends JobTest {

	/**
	 * The launch intent must name LoginActivity, the screen whose form is checked here.
	 */
	@Test
	public void launcherShowsTheLoginForm() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(login.findViewById(R.id.user_code) instanceof EditText);
		assertTrue(login.findViewById(R.id.user_pass) instanceof EditText);
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
		assertTrue(login.findViewById(R.id.btn_register) instanceof Button);
	}

	/** A store user who logged out: the backend knows him, the login form is empty. */
	private Map<String, String> dept(String mobile, String password) {
		// Clearing the login name stops the login the screen would try by itself; the returned
		// store row is the backend's own map, so tests change it in place before logging in.
		Map<String, String> user = loggedInUser(mobile, password);
		MyPreference.getInstance(app).SetLoginName("");
		return Backend.find("sys_base_dept", "id", user.get("sbd_ref_uiid"));
	}

	private LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	private static void logIn(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.user_code)).setText(mobile);
		((EditText) login.findViewById(R.id.user_pass)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so a later call waits for the next
	 * screen that starts.
	 */
	private static Intent waitForScreen(final Activity activity, Class<?> screen) throws Exception {
		waitFor(screen.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Null while the template list has no state view yet, so waitFor keeps polling.
	 */
	private static String state(Activity sms) {
		TextView state = (TextView) sms.findViewById(R.id.pkm_state);
		return state == null ? null : text(state);
	}

	@Test
	public void logInOpensTheMainScreenAndTheNextStartLogsInByItself() throws Exception {
		Map<String, String> dept = dept("13800000001", "secret");
		// With a company already set, the login goes straight to MainActivity instead of the
		// company choice.
		dept.put("pkb_company", "c0000000000000000000000000000001");
		dept.put("pkb_company_name", "顺丰速运");
		Backend.table("pz_kd_messageinfotemp").add(Backend.record("pkm_uiid", Backend.newId(),
				"sbd_ref_uiid", dept.get("id"), "pkm_content", "您的快递到了", "pkm_state", "2"));
		LoginActivity login = start();

		// Empty and wrong passwords are both refused and open no screen.
		logIn(login, "13800000001", "");
		waitForToast("请输入账号或密码！");
		logIn(login, "13800000001", "wrong");
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, "13800000001", "secret");
		waitForScreen(login, MainActivity.class);
		assertTrue(login.isFinishing());
		MyPreference p = MyPreference.getInstance(app);
		assertEquals(dept.get("id"), p.getCurrentUserDept());
		assertEquals("测试便利店", p.getCurrentUserDeptName());
		// The saved roles come from the backend's link row: a single "3".
		assertEquals("[3]", p.getRoleIds().toString());

		// A second start with the saved login name logs in by itself.
		waitForScreen(start(), MainActivity.class);
	}

	@Test
	public void firstLoginChoosesCompaniesWritesATemplateAndKeepsTheArea() throws Exception {
		Map<String, String> dept = dept("13800000002", "secret");
		// The area fields set here must survive the company save; the last checks compare them.
		dept.put("pkr_ref_uiid", "r0000000000000000000000000000001");
		dept.put("pkr_ref_title", "望京小区");
		LoginActivity login = start();
		logIn(login, "13800000002", "secret");

		Intent choice = waitForScreen(login, SelectMoreActivity.class);
		SelectMoreActivity select = Robolectric.buildActivity(SelectMoreActivity.class, choice).setup().get();
		ListView companies = (ListView) select.findViewById(R.id.listViewSelectItems);
		// The first two companies are picked; the store then holds both ids joined by the literal
		// text "0x00" and both names joined by a comma.
		companies.performItemClick(null, 0, 0);
		companies.performItemClick(null, 1, 1);
		select.findViewById(R.id.linearOk).performClick();
		// The choice returns its result by hand, after which login starts the SMS template list
		// with show_next set to "show".
		shadowOf(login).receiveResult(choice, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		Intent setup = shadowOf(login).getNextStartedActivity();
		assertEquals("show", setup.getStringExtra("show_next"));
		final SmsManagePageActivity sms = Robolectric.buildActivity(SmsManagePageActivity.class, setup).setup().get();
		// list is set once the templates arrive from the backend.
		waitFor("templates", () -> ReflectionHelpers.getField(sms, "list") != null);
		sms.findViewById(R.id.btn_sms_add).performClick();
		Intent add = shadowOf(sms).getNextStartedActivity();
		SmsManageAddPageActivity write = Robolectric.buildActivity(SmsManageAddPageActivity.class, add).setup().get();
		((EditText) write.findViewById(R.id.pkm_content)).setText("您的【快递公司】快递已到");
		write.findViewById(R.id.btn_sms_save).performClick();
		waitFor("saved", write::isFinishing);
		// The add screen finishes with a cancelled result and no data; the list still shows the
		// new template as a draft.
		shadowOf(sms).receiveResult(add, Activity.RESULT_CANCELED, null);
		waitFor("draft", () -> "草稿".equals(state(sms)));
		// The view with id 3000 moves the template from draft to pending review.
		sms.findViewById(3000).performClick();
		waitFor("applied", () -> "待审核".equals(state(sms)));
		sms.findViewById(R.id.btn_finish_sms_set).performClick();
		waitFor("setup", sms::isFinishing);
		// Finishing the template setup with RESULT_OK makes login open MainActivity.
		shadowOf(login).receiveResult(setup, Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		assertEquals("c0000000000000000000000000000001" + "0x00" + "c0000000000000000000000000000002", dept.get("pkb_company"));
		assertEquals("顺丰速运,圆通速递", dept.get("pkb_company_name"));
		assertEquals("r0000000000000000000000000000001", dept.get("pkr_ref_uiid"));
		assertEquals("望京小区", dept.get("pkr_ref_title"));
		Map<String, String> template = Backend.find("pz_kd_messageinfotemp", "sbd_ref_uiid", dept.get("id"));
		assertEquals("您的【快递公司】快递已到", template.get("pkm_content"));
		// The stored template keeps the typed text and ends in state "1".
		assertEquals("1", template.get("pkm_state"));

		waitForScreen(start(), MainActivity.class);
	}

	@Test
	public void resetPasswordSendsANewOneBySmsToAnElevenDigitAccount() throws Exception {
		Map<String, String> user = loggedInUser("13800000003", "secret");
		MyPreference.getInstance(app).SetLoginName("");
		LoginActivity login = start();
		EditText account = (EditText) login.findViewById(R.id.user_code);
		// A ten-digit account is refused at once with a toast and no dialog, so nothing is waited
		// for.
		account.setText("1380000000");
		login.findViewById(R.id.btn_getpassword).performClick();
		assertEquals("您输入的用户名不存在", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		account.setText("13800000003");
		login.findViewById(R.id.btn_getpassword).performClick();
		// Confirming the dialog sends the request; the toast says a new password went to the
		// phone.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_enter).performClick();
		waitForToast("新密码已发送到您的手机，请注意查收");
		Map<String, String> sms = Backend.find("outbox", "to", "13800000003");
		// The backend wrote the new password into user, the same map loggedInUser returned, and
		// the SMS content contains it.
		assertTrue(sms.get("content").contains(user.get("password")));
		// The old password is now refused; the new one logs in and, since the store has no
		// companies, opens SelectMoreActivity.
		logIn(login, "13800000003", "secret");
		waitForToast("用户名或密码错误");
		logIn(login, "13800000003", user.get("password"));
		waitForScreen(login, SelectMoreActivity.class);
	}

	@Test
	public void nineQuickTapsOnTheTitleOpenTheServerModeScreen() throws Exception {
		LoginActivity login = start();
		assertEquals(View.GONE, login.findViewById(R.id.btn_kd_set_sys).getVisibility());
		// Nine quick taps on the title restart LoginActivity with the toast; the restarted screen
		// shows the settings button that starts hidden.
		for (int i = 0; i < 9; i++) {
			login.findViewById(R.id.tv_login_title).performClick();
		}
		Intent again = waitForScreen(login, LoginActivity.class);
		assertEquals("成功开始系统设置功能！", ShadowToast.getTextOfLatestToast());
		login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
		login.findViewById(R.id.btn_kd_set_sys).performClick();
		KdSetSysConfigActivity config = Robolectric.buildActivity(KdSetSysConfigActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// In mode "0" buttonSC is red; buttonMN sets mode "1" and swaps the colours, and buttonSC
		// sets mode "0" again.
		assertEquals(Color.RED, color(config, R.id.buttonSC));
		config.findViewById(R.id.buttonMN).performClick();
		assertEquals("1", SysPreference.getInstance(app).isWorkTestModel());
		assertEquals(Color.RED, color(config, R.id.buttonMN));
		assertEquals(Color.WHITE, color(config, R.id.buttonSC));
		config.findViewById(R.id.buttonSC).performClick();
		assertEquals("0", SysPreference.getInstance(app).isWorkTestModel());

		// The first login screen still answers a login; 13800000004 was never planted, so it is
		// refused.
		logIn(login, "13800000004", "secret");
		waitForToast("用户名或密码错误");
	}

	/**
	 * Reads the plain colour background of these buttons; any other kind of background would throw
	 * ClassCastException.
	 */
	private static int color(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}
}

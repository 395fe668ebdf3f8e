/*
 * Robolectric tests of the settings tab and the screens it leads to, run as a logged-in user
 * against the in-memory backend that the tests also edit through Backend.table. Each test builds
 * activities, clicks their views and checks the started intents, dialogs, toasts and the stored
 * preferences. Work done off the main thread is awaited with waitFor when something must happen,
 * and with idleFor when the check is that nothing happens.
 */
package com.pz.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrevio.xiaoshiqy.JobTest;
import com.fenrevio.xiaoshiqy.LoginActivity;
import com.fenrevio.xiaoshiqy.MainActivity;
import com.fenrevio.xiaoshiqy.ModifyPassActivity;
import com.fenrevio.xiaoshiqy.R;
import com.jalrera.activity.MyMessageActivity;
import com.pz.kd.money.KdUserMyAccountPageActivity;
import com.pz.kd.relativeus.KdRelativeUsActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.SysPreference;

import courierbackend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsJobsTest extends JobTest {

	@Before
	public void user() {
		// Runs before each test so that every screen starts with this user's mobile shown and a
		// session in the preferences.
		loggedInUser("13800000001", "pass01");
		// lastClickTime is a static field, so it keeps its value between tests in the same JVM;
		// setting it to 0 gives each test the same start.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
	}

	/**
	 * Clicks the view and returns the class of the activity it started; a missing start fails with
	 * a NullPointerException.
	 */
	private static Class<?> opened(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the queue, so each call sees only the start
		// made by its own click.
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** Runs the main looper for a while: for what must NOT happen once replies are in. */
	private static void idleFor(long ms) throws Exception {
		// Real time is used, not looper time: with 500 ms the loop idles the main looper about 25
		// times, 20 ms apart, so replies from other threads can post their work.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void settingsTabOpensItsPagesLogsOffAndLeavesOnSecondBack() throws Exception {
		// setup() takes the activity through create, start and resume, so its views are filled
		// before they are read.
		Activity set = Robolectric.buildActivity(KdSetPageActivity.class).setup().get();
		assertEquals("13800000001", text((TextView) set.findViewById(R.id.pko_register_mobile)));
		assertEquals(MyMessageActivity.class, opened(set, R.id.setpage_rl_msg));
		assertEquals(KdUserMyAccountPageActivity.class, opened(set, R.id.myaccount_page));
		assertEquals(KdUserSetPageActivity.class, opened(set, R.id.setpage_rl_set));
		assertEquals(ModifyPassActivity.class, opened(set, R.id.setpage_rl_modifypwd));
		assertEquals(KdHelpActivity.class, opened(set, R.id.btn_kd_help));
		assertEquals(KdRelativeUsActivity.class, opened(set, R.id.btn_kd_relative));

		// Log-off asks first: only the dialog's enter button ends the session, clears the user id,
		// login name and password, and opens the login screen.
		set.findViewById(R.id.setpage_rl_logoff).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("注销", text((TextView) ask.findViewById(R.id.tv_dialog_title)));
		ask.findViewById(R.id.btn_dialog_enter).performClick();
		assertTrue(set.isFinishing());
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		MyPreference p = MyPreference.getInstance(app);
		assertEquals("", p.getCurrentUserID());
		assertEquals("", p.getLoginName());
		assertEquals("", p.getPassword());

		// The login screen waits for a new login: no login of its own, no next screen.
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// Gives the login screen time to try anything on its own before checking that the user id
		// is still empty and no screen was started.
		idleFor(500);
		assertEquals("", p.getCurrentUserID());
		assertNull(shadowOf(login).getNextStartedActivity());

		// A fresh settings screen: the first back only shows the toast, and a second back soon
		// after finishes it.
		set = Robolectric.buildActivity(KdSetPageActivity.class).setup().get();
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(set.isFinishing());
		assertEquals("再按一次退出应用程序", ShadowToast.getTextOfLatestToast());
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(set.isFinishing());
	}

	@Test
	public void updateCheckIsSilentAtStartAndOffersANewerVersionOnRequest() throws Exception {
		// Starting the main screen may check for updates, but it must stay silent for the whole
		// second.
		Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());

		Activity set = Robolectric.buildActivity(KdSetPageActivity.class).setup().get();
		set.findViewById(R.id.setpage_rl_nointerrupt).performClick();
		waitFor("up to date", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// The version table starts from the seed; this record is what the test expects to be
		// offered as a newer version, with its download link.
		Backend.table("kd_app_version").add(Backend.record("platform", "2", "versioncode", "2",
				"downloadurl", "http://app.courier-service.example/download/kd2.apk"));
		set.findViewById(R.id.setpage_rl_nointerrupt).performClick();
		waitFor("offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否下载更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the button run, so the download intent has been started before
		// it is read.
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.courier-service.example/download/kd2.apk", download.getDataString());
	}

	private void tapTheIcon(Activity screen, int times) throws Exception {
		// Clears the flag first, so each call proves the unlock again instead of seeing the
		// previous one.
		SysPreference.getInstance(app).setkd_show_manage_page(false);
		for (int i = 0; i < times; i++) {
			screen.findViewById(R.id.imageView1).performClick();
		}
		waitFor("unlock", () -> "已打开小柿快递管理权限".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(SysPreference.getInstance(app).iskd_show_manage_page());
		assertFalse(SysPreference.getInstance(app).iskd_work_hand());
		// Clears the toast, so the next call's waitFor cannot match the toast from this one.
		ShadowToast.reset();
	}

	@Test
	public void helpAndContactUnlockTheManagementPageAndTaskSwitchesAreKept() throws Exception {
		// 21 taps unlock; twentyTapsDoNotUnlock shows that 20 do not.
		tapTheIcon(Robolectric.buildActivity(KdHelpActivity.class).setup().get(), 21);
		tapTheIcon(Robolectric.buildActivity(KdRelativeUsActivity.class).setup().get(), 21);

		Activity settings = Robolectric.buildActivity(KdUserSetPageActivity.class).setup().get();
		settings.findViewById(R.id.setpage_rl_taskconfig).performClick();
		Intent task = shadowOf(settings).getNextStartedActivity();
		Activity config = Robolectric.buildActivity(KdSetTaskConfigActivity.class, task).setup().get();
		int[] switches = { R.id.chk_send_model, R.id.auto_send_sms, R.id.open_sms_listen };
		boolean[] was = new boolean[3];
		for (int i = 0; i < 3; i++) {
			was[i] = ((ToggleButton) config.findViewById(switches[i])).isChecked();
			// Each click flips the switch; the state before the click is kept so the reopened
			// screen can be checked against its opposite.
			config.findViewById(switches[i]).performClick();
		}
		// A new start of the app reads its preferences afresh.
		ReflectionHelpers.setStaticField(MyPreference.class, "preference", null);
		// Reuses the same intent so the screen opens as it did before, now reading the saved
		// values.
		config = Robolectric.buildActivity(KdSetTaskConfigActivity.class, task).setup().get();
		for (int i = 0; i < 3; i++) {
			assertEquals(!was[i], ((ToggleButton) config.findViewById(switches[i])).isChecked());
		}
	}

	@Test
	public void twentyTapsDoNotUnlock() throws Exception {
		Activity help = Robolectric.buildActivity(KdHelpActivity.class).setup().get();
		for (int i = 0; i < 20; i++) {
			help.findViewById(R.id.imageView1).performClick();
		}
		// Waits a second so a late reply would have shown its toast or set the flag before the
		// checks.
		idleFor(1000);
		assertFalse(SysPreference.getInstance(app).iskd_show_manage_page());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}

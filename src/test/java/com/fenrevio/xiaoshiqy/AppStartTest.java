/*
 * Checks the start path without JobTest's setup: LoadActivity starts NotificationServiceForKd, the
 * service's start command initialises the application, and a user id saved in the default shared
 * preferences comes back as the account. The same statics carry over from the first launch to the
 * second within one test.
 */
package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jallarix.data.MyApplication;
import cn.jallarix.data.account.AccountManager;
import cn.jallarix.ui.LoadActivity;

import com.pz.kd.service.NotificationServiceForKd;
import com.pz.kd.util.SysPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Builds the launcher screen and returns the service intent it started, after checking that it
	 * names the push service.
	 */
	private Intent startLauncher() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LoadActivity.class, LoadActivity.createIntent(app)).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationServiceForKd.class.getName(), service.getComponent().getClassName());
		return service;
	}

	/**
	 * Statics such as AccountManager's instance live as long as the JVM, so the whole start is one
	 * test: first without a stored user, then with one.
	 */
	@Test
	public void launcherStartsThePushServiceWhichLoadsTheStoredAccount() {
		Application app = RuntimeEnvironment.getApplication();
		// Without JobTest, a fresh run reads "0" here, the same mode JobTest sets and LoginTest's
		// buttonSC restores.
		assertEquals("0", SysPreference.getInstance(app).isWorkTestModel());

		Intent service = startLauncher();
		// Launching alone leaves the application uninitialised; only the service's start command
		// initialises it, and with no saved user there is no account.
		assertFalse(MyApplication.getInstance().isInitialized());
		Robolectric.buildService(NotificationServiceForKd.class, service).create().startCommand(0, 1);
		assertTrue(MyApplication.getInstance().isInitialized());
		assertNull(AccountManager.getInstance().getAccount());

		// currentuserid in the package's default preferences file is what the second start reads
		// back as the account's user name.
		app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.edit().putString("currentuserid", "u0001").commit();
		startLauncher();
		// The service is not run again: idling the main looper after the second launch is enough
		// for the account to appear.
		ShadowLooper.idleMainLooper();
		assertEquals("u0001", AccountManager.getInstance().getAccountItem().getUserName());
	}
}

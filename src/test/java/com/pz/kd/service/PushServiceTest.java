/*
 * Checks that boot and the main screen each start NotificationServiceForKd. The started service
 * must initialize MyApplication and hold the logged-in user's id as the AccountManager account's
 * user name. Logging off from the settings tab must clear that account and open LoginActivity.
 * startedPushService drains the started-service queue, so each call sees only the starts since the
 * previous one.
 */
package com.pz.kd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import cn.jallarix.data.MyApplication;
import cn.jallarix.data.account.AccountManager;

import com.fenrevio.xiaoshiqy.JobTest;
import com.fenrevio.xiaoshiqy.LoginActivity;
import com.fenrevio.xiaoshiqy.MainActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.set.KdSetPageActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The push service. AccountManager binds to the first Application of the JVM, so this class holds
 * the one test that touches it.
 */
public class PushServiceTest extends JobTest {

	/** The push service's intent among the services started since the last call. */
	private Intent startedPushService() {
		Intent found = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent() != null && NotificationServiceForKd.class.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		// Fails the test when no start of the push service was queued.
		assertNotNull("push service started", found);
		return found;
	}

	@Test
	public void bootAndMainScreenStartThePushServiceWhichHoldsTheUsersAccountUntilLogOff() {
		Map<String, String> user = loggedInUser("13800000001", "123456");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent service = startedPushService();
		// The service is built from the exact intent the boot receiver sent and is given one start
		// command, which sets up the application and the account.
		Robolectric.buildService(NotificationServiceForKd.class, service).create().startCommand(0, 1);
		assertTrue(MyApplication.getInstance().isInitialized());
		assertEquals(user.get("id"), AccountManager.getInstance().getAccountItem().getUserName());

		TabActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Building MainActivity must start the push service again.
		startedPushService();

		main.findViewById(R.id.RadioButton4).performClick();
		// RadioButton4 selects the settings tab; that tab's content intent builds
		// KdSetPageActivity, where log-off is confirmed through the dialog's enter button.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity settings = Robolectric.buildActivity(KdSetPageActivity.class, tab).setup().get();
		settings.findViewById(R.id.setpage_rl_logoff).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_dialog_enter).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(AccountManager.getInstance().getAccount());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Base setup for the Robolectric job tests: before each test the backend is started and emptied,
 * cached preference singletons are dropped, and every raw sound can be played. waitFor lets tests
 * follow replies that arrive on other threads, loggedInUser plants a store, a user and their link
 * in the backend and fills MyPreference as a login would, and text reads a view's text.
 */
package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.fail;

import android.app.Application;
import android.widget.TextView;

import com.pz.kd.util.GjPreference;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.SysPreference;

import courierbackend.Backend;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Base of the job tests: the backend stand-in runs in this JVM with an empty store, the app's
 * preference singletons start afresh, and every sound can be played.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected Application app;

	@Before
	public void startBackendAndApp() throws Exception {
		// start runs before every test and reset empties the tables, so no test sees rows left by
		// another.
		Backend.start();
		Backend.reset();
		app = RuntimeEnvironment.getApplication();
		// Setting each class's static preference field to null drops the instance a previous test
		// left behind, so the singletons are built again for this test's application.
		for (Class<?> c : new Class<?>[] { MyPreference.class, SysPreference.class, GjPreference.class }) {
			Field f = c.getDeclaredField("preference");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Every test begins in mode "0", the mode LoginTest's buttonSC sets back.
		SysPreference.getInstance(app).setWorkTestModel("0");
		// Each raw resource gets media info of 100 ms with no preparation delay, so the shadow
		// MediaPlayer can play any sound a screen uses.
		for (Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ app.getPackageName() + "/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
	}

	/** Runs the main looper until the condition holds: replies come back from other threads. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The limit is 10 seconds; each round idles the looper, checks the condition, and sleeps
		// 20 ms to give other threads time to reply; past the limit, fail ends the test with the
		// waited-for name.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** A user of a store, stored in the backend and logged in as LoginActivity leaves it. */
	protected Map<String, String> loggedInUser(String mobile, String password) {
		// The store starts with empty company fields, which sends this user's first login to the
		// company choice; the user's name takes the mobile's last four digits, so 13800000001
		// gives "测试0001".
		Map<String, String> dept = Backend.record("id", Backend.newId(), "ch_name", "测试便利店",
				"pz_bld_state", "1", "pkb_company", "", "pkb_company_name", "");
		Backend.table("sys_base_dept").add(dept);
		Map<String, String> user = Backend.record("id", Backend.newId(), "mobile", mobile, "password",
				password, "name", "测试" + mobile.substring(7), "usertype", "0", "sbd_ref_uiid", dept.get("id"));
		Backend.table("sys_base_user").add(user);
		Backend.table("sys_dept_rel_user").add(Backend.record("id", Backend.newId(), "user_uiid",
				user.get("id"), "bld_uiid", dept.get("id"), "sdru_roles", "3", "sdru_state", "1"));
		// With the login name saved, the next login screen logs in by itself; tests that want a
		// logged-out user clear it afterwards.
		MyPreference p = MyPreference.getInstance(app);
		p.SetLoginName(mobile);
		p.SetPassword(password);
		p.SetCurrentUserID(user.get("id"));
		p.SetCurrentUserMobile(mobile);
		p.SetCurrentUserName(user.get("name"));
		p.SetCurrentUserDept(dept.get("id"));
		p.SetCurrentUserDeptName(dept.get("ch_name"));
		p.SetCurrentSelectDeptId(dept.get("id"));
		p.SetCurrentSelectDeptName(dept.get("ch_name"));
		// The single role "3" matches the link row above; LoginTest reads it back as "[3]".
		HashSet<String> roles = new HashSet<String>();
		roles.add("3");
		p.SetRoleIds(roles);
		return user;
	}

	protected static String text(TextView view) {
		return view.getText().toString();
	}
}

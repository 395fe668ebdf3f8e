package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends JobTest {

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
}

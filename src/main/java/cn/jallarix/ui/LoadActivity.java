/*
 * Loading screen that starts the service when it resumes and checks the application state again
 * whenever accounts change. It registers as an account listener in onResume and removes itself in
 * onPause, so it gets callbacks only while in the foreground. If the application is closing, it
 * shows a closing message instead of starting the service. Back finishes the activity, and a
 * countdown timer, if present, updates and hides the countdown button and is cancelled in
 * onDestroy.
 */
package cn.jallarix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import cn.jallarix.R;
import cn.jallarix.data.MyApplication;
import cn.jallarix.data.account.AccountManager;
import cn.jallarix.data.account.OnAccountChangedListener;
import cn.jallarix.service.JallarixService;
import cn.jallarix.ui.helper.SingleActivity;

public class LoadActivity extends SingleActivity
		implements
			OnAccountChangedListener {

	private boolean firstUpdate = true;
	private TimeCount time;
	private Button countDown;
	/**
	 * -1 means no ad time is set, and update's animation branch runs only when the value differs.
	 */
	private Integer adShowTime = -1;
	Context context;
	private String imgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load);
		context=this;
		AccountManager.getInstance().onLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MyApplication.getInstance().addUIListener(
				OnAccountChangedListener.class, this);

		if (MyApplication.getInstance().isClosing()) {
			TextView text = (TextView) findViewById(R.id.text);
			text.setText(R.string.application_state_closing);
		} else {
			// Start the service
			try {
				startService(JallarixService
						.createIntent(getApplicationContext()));
			} catch (ClassNotFoundException e) {
				// A ClassNotFoundException becomes a RuntimeException here. A missing SERVICE_NAME
				// already throws inside createIntent.
				throw new RuntimeException("The SERVICE_NAME  in the manifest is not find");
			}
			update();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MyApplication.getInstance().removeUIListener(
				OnAccountChangedListener.class, this);
	}

	public void onAccountsChanged(String account) {
		update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancel();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns early while the application is not initialized or is closing, or when the activity
	 * is finishing.
	 */
	private void update() {
		if (!MyApplication.getInstance().isInitialized()
				|| MyApplication.getInstance().isClosing()) {
			return;
		}

		if (isFinishing()) {
			return;
		}

		// Clearing firstUpdate makes this branch run at most once per activity instance.
		if (firstUpdate && (adShowTime != -1)) {
			firstUpdate = false;
			AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
			anim2.setDuration(500);
		}
	}

	private void cancel() {
		finish();
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, LoadActivity.class);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further ticks from touching the button after the activity is
		// gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (countDown != null) {
				countDown.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (countDown != null) {
				// Shows whole seconds left, rounded down: 4700 ms shows "4".
				countDown.setText(millisUntilFinished / 1000 + "");
			}
		}
	}
}

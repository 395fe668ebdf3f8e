/*
 * Tab container that embeds either NearKdListActivity or NearbyExpressActivity as its content.
 * onCreate publishes the instance in the static group field. onStart chooses the child from the
 * static isCheck flag, starts it through the local activity manager and shows its decor view. The
 * back key needs two presses within 2000 ms to finish.
 */
package com.jalrera.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.pz.kd.NearbyExpress.NearbyExpressActivity;

public class NearByExpressGroupTab extends ActivityGroup {

	/**
	 * Set in onCreate; onStart and onBackPressed reach the local activity manager through it.
	 */
	public static ActivityGroup group;
	/**
	 * Read on every onStart, so setting it elsewhere changes which child shows the next time the
	 * tab starts.
	 */
	public static boolean isCheck = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
	}

	@Override
	public void onBackPressed() 
	{
		// 获取当前的Activity
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (isCheck) 
		{
			Intent intent = new Intent(this, NearKdListActivity.class);
			// The fixed id names the embedded child inside the local activity manager.
			Window w = group.getLocalActivityManager().startActivity("NearKdListActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		} else {
			Intent intent = new Intent(this, NearbyExpressActivity.class);
			Window w = group.getLocalActivityManager().startActivity("NearbyExpressActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}

	}
	
	/**
	 * Time of the last back press that showed the hint; it starts at 0.
	 */
	private long mkeyTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{ 
				// With mkeyTime at 0, the first press always passes; a second press 1500 ms later
				// is not over 2000, so the activity finishes.
				if ((System.currentTimeMillis() - mkeyTime) > 2000) 
				{
					mkeyTime = System.currentTimeMillis();
					Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_LONG).show();
				} else {
					finish();
				}
			}
			// Back is consumed for both down and up events and is not passed to super.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

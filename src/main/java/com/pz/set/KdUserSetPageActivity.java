/*
 * A screen with a back row that closes it and a task row that opens KdSetTaskConfigActivity; both
 * rows report to the activity itself.
 */
package com.pz.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrevio.xiaoshiqy.R;

/**
 * 设置: the settings sub-page of KdSetPageActivity, leading to the task settings.
 */
public class KdUserSetPageActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_kd_user_setpage);
		findViewById(R.id.modify_back).setOnClickListener(this);
		findViewById(R.id.setpage_rl_taskconfig).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves both rows, so the click is routed by view id; a click from any other
		// view does nothing.
		int id = v.getId();
		if (id == R.id.modify_back) {
			finish();
		} else if (id == R.id.setpage_rl_taskconfig) {//任务设置
			startActivity(new Intent(this, KdSetTaskConfigActivity.class));
		}
	}
}

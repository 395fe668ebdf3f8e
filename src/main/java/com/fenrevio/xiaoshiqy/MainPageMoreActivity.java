/*
 * Shows a secondary menu whose buttons each open one screen, plus a back button that closes it.
 * onCreate registers this activity as the click listener for the layout's buttons, and onClick
 * maps the clicked view id to a target activity.
 */
package com.fenrevio.xiaoshiqy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pz.kd.collectioon.KdCollectionListActivity;
import com.pz.kd.in.KdInAdvanseActivity;
import com.pz.kd.in.KdInCountActivity;
import com.pz.kd.list.KdListActivity;
import com.pz.kd.out.KdOutActivity;
import com.pz.kd.owner.DeptListActivity;
import com.pz.kd.owner.UserListActivity;
import com.pz.kd.sms.SmsManagePageActivity;
import com.pz.kd.task.KdTaskActivity;
import com.pz.set.KdBldSetActivity;
import com.pz.set.KdSetSysConfigActivity;

public class MainPageMoreActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage_more);
		// onClick only receives views that were given this listener here, so a new button must be
		// registered in this list as well as handled below.
		findViewById(R.id.btn_kd_collection_list).setOnClickListener(this);
		findViewById(R.id.btn_kd_list).setOnClickListener(this);
		findViewById(R.id.btn_kd_waitdeal_list).setOnClickListener(this);
		findViewById(R.id.btn_kd_in_tongji).setOnClickListener(this);
		findViewById(R.id.modify_back).setOnClickListener(this);
		findViewById(R.id.btn_bld_set).setOnClickListener(this);
		findViewById(R.id.btn_bld_user).setOnClickListener(this);
		findViewById(R.id.btn_user_bld).setOnClickListener(this);
		findViewById(R.id.btn_kd_out_input).setOnClickListener(this);
		findViewById(R.id.btn_bld_sms_manage).setOnClickListener(this);
		findViewById(R.id.btn_kd_delay_money).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids are compared one by one, and an id with no branch does nothing. Each branch starts a
		// new activity without waiting for a result, except modify_back, which finishes this
		// screen and returns to the one below it.
		int i = v.getId();
		if (i == R.id.btn_kd_collection_list) {
			startActivity(new Intent(this, KdCollectionListActivity.class));
		} else if (i == R.id.btn_kd_list) {
			startActivity(new Intent(this, KdListActivity.class));
		} else if (i == R.id.btn_kd_waitdeal_list) {
			startActivity(new Intent(this, KdTaskActivity.class));
		} else if (i == R.id.btn_kd_in_tongji) {
			Intent intent = new Intent(this, KdInCountActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_user_bld) {
			startActivity(new Intent(this, DeptListActivity.class));
		} else if (i == R.id.btn_bld_set) {
			startActivity(new Intent(this, KdBldSetActivity.class));
		} else if (i == R.id.btn_bld_user) {
			startActivity(new Intent(this, UserListActivity.class));
		} else if (i == R.id.btn_kd_out_input) {
			startActivity(new Intent(this, KdOutActivity.class));
		} else if (i == R.id.btn_bld_sms_manage) {
			startActivity(new Intent(this, SmsManagePageActivity.class));
		} else if (i == R.id.btn_kd_delay_money) {
			Intent intent = new Intent(this, KdInAdvanseActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_kd_set_sys) {
			startActivity(new Intent(this, KdSetSysConfigActivity.class));
		} else if (i == R.id.modify_back) {
			finish();
		}
	}
	
}

/*
 * Main menu that opens the store, user, SMS and suggestion screens from four buttons, with the
 * activity as the click listener for all of them. It also holds the same worker-thread request
 * pattern as the other screens. runnable sends param_ through ServerUtil.executeGet and posts the
 * reply to handler, which shows it as a toast when type is 7 or 8.
 */
package com.pz.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

public class MainPageActivity  extends Activity implements View.OnClickListener {

	private Context mContext;

	private int type = 7;
	private String param_ = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.m_view_mainpage);
		
		findViewById(R.id.btn_bld_manage).setOnClickListener(this);
		findViewById(R.id.btn_bld_user_manage).setOnClickListener(this);
		findViewById(R.id.btn_bld_sms_manage).setOnClickListener(this);
		findViewById(R.id.btn_bld_suggest).setOnClickListener(this);

		
	}
	
	/**
	 * Dispatches on the clicked view's id. Each match starts a new screen without finishing this
	 * one, and any other id does nothing.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_bld_manage) {
			Intent intent = new Intent(MainPageActivity.this,BldPageActivity.class);
			startActivity(intent);
		} else if (id == R.id.btn_bld_user_manage) {
			Intent intent = new Intent(MainPageActivity.this,UserPageActivity.class);
			startActivity(intent);
		} else if (id == R.id.btn_bld_sms_manage) {
			Intent intent = new Intent(MainPageActivity.this,SmsPageActivity.class);
			startActivity(intent);
		} else if (id == R.id.btn_bld_suggest) {
			Intent intent = new Intent(MainPageActivity.this,SuggestPageActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Reads param_ and the test-mode preference on the worker thread and passes the reply to
	 * handler under the key "value".
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			String is_work_version = SysPreference.getInstance(mContext)
					.isWorkTestModel();
			String return_data_ = ServerUtil.executeGet(param_, is_work_version);
			// 在完成后返回消息
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Built on the main thread with the activity, so handleMessage can show toasts there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// 从Bundle中获取数据
			String return_data_ = msg.getData().getString("value");

			switch (type) {
			case 7:
				MessageUtil.showToast(return_data_, mContext);
				break;
			case 8:
				MessageUtil.showToast(return_data_, mContext);
				break;
			default:
				break;
			}
		}
	};

}

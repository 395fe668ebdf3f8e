/*
 * Shows the m_view_bld_page layout and opens KdCheckActivity when a view with id btn_bld_manage
 * reports a click to this activity. It uses the same request path as the other pages: runnable
 * performs a GET with param_ on a new thread, then posts the reply to handler. handler shows the
 * reply as a toast when type is 7 or 8.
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
import com.pz.kd.check.KdCheckActivity;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

public class SmsRechargePageActivity extends Activity implements View.OnClickListener {

	private Context mContext;

	/***************************************************************************
	 * 连接中心服务器
	 **************************************************************************/

	private int type = 7;
	private String param_ = "";

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// param_ is read when the thread runs, so whatever it holds at that moment is what
			// gets sent.
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			// Codes 7 and 8 both just toast the reply text; replies under any other code are
			// dropped.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.m_view_bld_page);
	}

	@Override
	public void onClick(View v) {
		// A click reaches this method only from views that have this activity set as their
		// listener.
		if (v.getId() == R.id.btn_bld_manage) {
			Intent intent = new Intent(this, KdCheckActivity.class);
			startActivity(intent);
		}
	}
}

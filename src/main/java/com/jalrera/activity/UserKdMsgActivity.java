package com.jalrera.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

/**
 * A send-order's detail (the sender's name, mobile and address) with the button that takes ("抢")
 * it. A taken order flags the nearby list and map for reloading and returns RESULT_OK; a refusal
 * only shows the server's message.
 */
public class UserKdMsgActivity extends BaseActivity {
	private Context mContext;
	/** The order's pksk_uiid. */
	private String userId;
	/**
	 * Rebuilt by each seizeSendKd and read by runnable on the worker thread.
	 */
	private String param_ = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_user_kd_msg);
		userId = getIntent().getStringExtra("userId");
		findViews();
		addAction();
	}

	@Override
	public void findViews() {
		super.findViews();
		((TextView) findViewById(R.id.textViewUserName)).setText(getIntent().getStringExtra("userName"));
		((TextView) findViewById(R.id.textViewUserMbl)).setText(getIntent().getStringExtra("userMbl"));
		((TextView) findViewById(R.id.textViewUserAdd)).setText(getIntent().getStringExtra("userAdd"));
		initHead();
		setTitle("发件详情");
	}

	@Override
	public void addAction() {
		super.addAction();
		addBackAction();
		findViewById(R.id.buttonGetKd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.buttonGetKd) {
			seizeSendKd();
		}
	}

	/**
	 * 抢单, with the same parameters as releaseSeizeSendKd_ForClient, which gives an order back.
	 */
	private void seizeSendKd() {
		param_ = "&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction&method=seizeSendKd_ForClient&pksk_uiid="
				+ userId + ServerUtil.addparams(mContext);
		// Disabled until the reply arrives so a tap sends one request; a refusal enables it again.
		findViewById(R.id.buttonGetKd).setEnabled(false);
		// A new thread for every tap, since network calls are not allowed on the main thread.
		new Thread(runnable).start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread; the reply reaches the main thread through handler.
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Bound to the looper of the thread that creates the activity (the main thread), so
	 * handleMessage may update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
				Global.isRefreshList = true;
				Global.isRefreshMap = true;
				// Back leaves the default RESULT_CANCELED; only a taken order returns RESULT_OK.
				setResult(RESULT_OK);
				finish();
			} else {
				findViewById(R.id.buttonGetKd).setEnabled(true);
			}
		}
	};
}

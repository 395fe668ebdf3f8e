/*
 * Shows the user's balance and points, lists their withdrawal requests, and links to the withdraw,
 * top-up, record and list screens. Each onResume sends the user-info query on a worker thread. The
 * reply comes back through handler, which picks a branch from the shared type field. setUserInfo
 * then sends the withdrawal-list query, and that reply fills account_log. param_ and type are set
 * just before each thread starts and are read later by runnable and handler, so the second request
 * starts only after the first reply is handled. The balance text kept in sbu_account is passed on
 * to the withdrawal screen.
 */
package com.pz.kd.money;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrera.activity.MyBackMoneyRecordActivity;
import com.jalrera.activity.MyMoneyActivfity;
import com.jalrera.activity.MyVantagesRecordActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

public class KdUserMyAccountPageActivity extends Activity {
	private Context mContext;
	/**
	 * Query string for the next request; the refresh methods write it and runnable reads it on its
	 * own thread.
	 */
	private String param_;
	/**
	 * Chooses how handler treats the next reply: 1 fills the user info, 2 fills the withdrawal
	 * list, 0 shows a toast. Both refresh methods set it before starting their thread.
	 */
	private int type = 0;
	/**
	 * Raw balance text from the last user-info reply; it stays null until that reply arrives and
	 * is passed unchanged as the sbu_account extra.
	 */
	private String sbu_account;
	/**
	 * Looked up on the first showUserAccountInfo call and reused after that.
	 */
	private LinearLayout account_log = null;// 余额记录明细

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_money_myaccount_page);
		// Tapping the root view hides the soft keyboard.
		findViewById(R.id.traceroute_rootview).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.traceroute_rootview) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});

		/*** 点击申请提现 */
		findViewById(R.id.btn_out_money).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								KdUserMyAccountPageActivity.this,
								MoneyActivityOut.class);
						// The balance goes over as text, and MoneyActivityOut parses it into a
						// double as its withdrawal limit.
						intent.putExtra("sbu_account", sbu_account);
						startActivity(intent);
					}
				});

		/*** 点击充值 */
		findViewById(R.id.btn_in_money).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								KdUserMyAccountPageActivity.this,
								MoneyActivityIn.class);
						startActivity(intent);
					}
				});

		/** 后退 */
		findViewById(R.id.ib_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/** /提现列表 */
		findViewById(R.id.setpage_rl_set).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								KdUserMyAccountPageActivity.this,
								MoneyActivityList.class);
						startActivity(intent);
					}
				});
		/** 积分记录 */
		findViewById(R.id.myaccount_page).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								KdUserMyAccountPageActivity.this,
								MyVantagesRecordActivity.class);
						startActivity(intent);
					}
				});

		/** 回款记录 */
		findViewById(R.id.setpage_rl_modifypwd).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								KdUserMyAccountPageActivity.this,
								MyBackMoneyRecordActivity.class);
						startActivity(intent);
					}
				});

		/** 余额记录 */
		findViewById(R.id.setpage_rl_msg).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								KdUserMyAccountPageActivity.this,
								MyMoneyActivfity.class);
						startActivity(intent);
					}
				});

		/** 查看更多 */
		findViewById(R.id.imageView2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								KdUserMyAccountPageActivity.this,
								MoneyActivityList.class);
						startActivity(intent);
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so balance, points and the list reload after the
		// withdrawal or top-up screens close.
		refreshUserInfo();
	}

	/**
	 * 获取用户信息
	 */
	private void refreshUserInfo() {
		// Set before the thread starts so that handler sends the reply to setUserInfo.
		type = 1;
		param_ = "&class=com.pz.pz_kd_owner.Pz_kd_ownerA&method=findOneUserInfoForClient"
				+ ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}

	/**
	 * 刷新账户信息明细
	 */
	private void refreshUserAccountInfo() {
		// Set to 2 so that this reply goes to showUserAccountInfo rather than back into
		// setUserInfo.
		type = 2;
		param_ = "&class=com.pz.pz_kd_withdraw_cash.PzKdWithdrawCashAction&method=getMyWithdrawCashList_ForClient"
				+ ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}

	/**
	 * Shared by both refresh methods: it sends param_ with SysPreference's test-mode flag and
	 * posts the raw reply under the key value to handler. Views are changed there, not on this
	 * thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
			// 需要做一个消息对象,并且给这个消息对象添加一个字符串
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * 设置界面部分内容
	 * 
	 * @param return_data_
	 */
	private void setUserInfo(String return_data_) {

		try {
			// Labels change only when exactly one record comes back. The list request at the end
			// still runs for an empty or multi-record reply, but not when parsing throws, because
			// the catch only prints the trace.
			List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil
					.noShowToastAndReturnData(return_data_, mContext));
			// 只有一条数据
			if (list.size() == 1) {
				Map<String, String> mydatamap = list.get(0);
				// 余额
				sbu_account = mydatamap.get("sbu_account");
				// A missing value, the text null or an empty string is shown as 0.
				if (mydatamap.get("sbu_account") == null
						|| "null".equals(mydatamap.get("sbu_account"))
						|| "".equals(mydatamap.get("sbu_account"))) {
					((TextView) findViewById(R.id.tv_account)).setText("0");
				} else {
					// A leading dot gets a zero in front, so ".5" is shown as "0.5", while
					// sbu_account keeps ".5".
					if(sbu_account.startsWith(".")){
						((TextView) findViewById(R.id.tv_account))
						.setText("0" + mydatamap.get("sbu_account"));
					}else {
						((TextView) findViewById(R.id.tv_account))
						.setText(mydatamap.get("sbu_account"));
					}
					
				}
				// 积分
				if (mydatamap.get("sbu_scores") == null
						|| "null".equals(mydatamap.get("sbu_scores"))
						|| "".equals(mydatamap.get("sbu_scores")))
					((TextView) findViewById(R.id.tv_point)).setText("0");
				else
					((TextView) findViewById(R.id.tv_point)).setText(mydatamap
							.get("sbu_scores"));

			}
			// 刷新账户信息明细
			refreshUserAccountInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示所有账户信息明细记录
	 */
	private void showUserAccountInfo(String return_data_) {
		try {
			if (account_log == null)
				account_log = (LinearLayout) findViewById(R.id.account_log);
			List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil
					.noShowToastAndReturnData(return_data_, mContext));
			// Old rows are cleared only when the new list has records, so an empty reply leaves
			// the earlier rows on screen.
			if (list.size() != 0)
				account_log.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> mydatamap = list.get(i);
				// One row per record. State 0 shows pending, 1 shows handled, anything else shows
				// unknown. pkwc_to 1 shows an Alipay withdrawal, 2 a WeChat withdrawal, anything
				// else other.
				View view = View.inflate(mContext,
						R.layout.view_kd_money_myaccount_item, null);
				((TextView) view.findViewById(R.id.pkwc_state))
						.setText(("0".equals(mydatamap.get("pkwc_state")) ? "待办理"
								: ("1".equals(mydatamap.get("pkwc_state")) ? "已办理"
										: "未知")));
				((TextView) view.findViewById(R.id.pkwc_account))
						.setText(mydatamap.get("pkwc_account"));
				((TextView) view.findViewById(R.id.pkwc_apply_time))
						.setText(mydatamap.get("pkwc_apply_time"));
				((TextView) view.findViewById(R.id.pkwc_to))
						.setText(("1".equals(mydatamap.get("pkwc_to")) ? "支付宝提现"
								: ("2".equals(mydatamap.get("pkwc_to")) ? "微信提现"
										: "其他")));
				account_log.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			// type is read when the message arrives, not when the request was sent; any value
			// other than 0, 1 or 2 drops the reply.
			switch (type) {
			case 0:
				MessageUtil.showToast(return_data_, mContext);
				break;
			case 1:
				setUserInfo(return_data_);
				break;
			case 2:
				showUserAccountInfo(return_data_);
				break;
			}
		};
	};
}

/*
 * Sends a withdrawal request for an amount the user types, to one of two destinations. The balance
 * arrives as the sbu_account string extra and is parsed once in onCreate. Each destination button
 * blocks repeat clicks, checks the amount against that balance, shows a progress dialog and sends
 * param_ on a worker thread. handler gets the reply with type 0, closes the dialog, shows the
 * server message and finishes the screen.
 */
package com.pz.kd.money;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrera.BaseActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

/**
 * 提现申请
 */
public class MoneyActivityOut extends BaseActivity {
	private Context mContext;
	private int type = 0;
	private String param_;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/** 后台请求服务器数据 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_, SysPreference
					.getInstance(mContext).isWorkTestModel());
			// 需要做一个消息对象,并且给这个消息对象添加一个字符串
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	EditText pkwc_account = null;
	String pkwc_to = "-1";
	/**
	 * Balance from the previous screen; a typed amount must not be higher than this.
	 */
	double sbu_account = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_money_out);
		MoneyActivityOut.this.findViewById(R.id.check_modify_back)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MoneyActivityOut.this.finish();
					}
				});
		pkwc_account = (EditText) findViewById(R.id.pkwc_account1);
		// The number input type without decimal or sign flags allows digits only, so amounts are
		// whole numbers.
		pkwc_account.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		/** 接收 上一个页面传过来的值 */
		Intent intent = getIntent();
		// Parses the decimal text sent by KdUserMyAccountPageActivity, so "12.5" becomes 12.5.
		sbu_account = Double.parseDouble(intent.getStringExtra("sbu_account"));
	
		// 触碰空白区域隐藏虚拟键盘
		MoneyActivityOut.this.findViewById(R.id.traceroute_rootview)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.traceroute_rootview) {
							InputMethodManager imm = (InputMethodManager) MoneyActivityOut.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});

		/**
		 * 点击提现到支付宝
		 */
		findViewById(R.id.btn_out_account_to_zhifubao).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// When CommonUtils.isFastDoubleClick3000 reports a repeat click, a toast
						// asks the user not to click again and nothing is sent.
						if (CommonUtils.isFastDoubleClick3000()) {
							Toast.makeText(mContext, "请求已提交，请无连续点击！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							// pkwc_to=1 marks this as the Alipay request. The query is built
							// before the checks but is sent only if they pass.
							param_ = "&class=com.pz.pz_kd_withdraw_cash.PzKdWithdrawCashAction&method=saveKdWithdrawCashForClient"
									+ "&pkwc_account="
									+ pkwc_account.getText().toString()
									+ "&pkwc_to=1"
									+ ServerUtil.addparams(mContext);
							type = 0;
							// Rejects an empty amount or one above the balance. With a balance of
							// 50.0, input 80 fails because 50.0 >= 80 is false, while 50 passes. A
							// parse failure goes to the catch, and nothing is sent.
							if ("".equals(pkwc_account.getText().toString())
									|| pkwc_account.getText().toString() == null
									|| "null".equals(pkwc_account.getText()
											.toString())
									|| !(sbu_account >= Double
											.parseDouble(pkwc_account.getText()
													.toString()))) {
								Toast.makeText(mContext, "提现金额为空或不足，请重新输入！",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The dialog opens before the thread starts and is closed in handler's
							// type 0 branch.
							showProgressDialog();
							new Thread(runnable).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		/**
		 * 点击提现到微信
		 */
		findViewById(R.id.btn_out_account_to_weixin).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick3000()) {
							Toast.makeText(mContext, "请求已提交，请无连续点击！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							// Same flow as the Alipay button except for pkwc_to=2, which
							// KdUserMyAccountPageActivity shows as a WeChat withdrawal.
							param_ = "&class=com.pz.pz_kd_withdraw_cash.PzKdWithdrawCashAction&method=saveKdWithdrawCashForClient"
									+ "&pkwc_account="
									+ pkwc_account.getText().toString()
									+ "&pkwc_to=2"
									+ ServerUtil.addparams(mContext);
							type = 0;
							if ("".equals(pkwc_account.getText().toString())
									|| pkwc_account.getText().toString() == null
									|| "null".equals(pkwc_account.getText()
											.toString())
									|| !(sbu_account >= Double
											.parseDouble(pkwc_account.getText()
													.toString()))) {
								Toast.makeText(mContext, "提现金额为空或不足，请重新输入！",
										Toast.LENGTH_SHORT).show();
								return;
							}
							showProgressDialog();
							new Thread(runnable).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 刷新快递数据
	 * 
	 * @param pksj_noid
	 */
	public void refreshKdData(String pksj_noid) {
		// Queries a shoujian record by pksj_noid under type 2; unlike the withdrawal requests, it
		// adds no ServerUtil.addparams suffix.
		param_ = "&class=com.pz.pz_kd_shoujian.Pz_kd_shoujianA&method=findShoujianForClient"
				+ "&pksj_noid=" + pksj_noid;
		type = 2;
		new Thread(runnable).start();
	}

	/** 处理回传过来的数据 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			// Only type 0 is handled. The dialog closes, the server reply is shown and the screen
			// finishes, so an opening KdUserMyAccountPageActivity reloads the balance in onResume.
			switch (type) {
			case 0:
				cancelLoadingDialog();
				MessageUtil.showToastAndReturnData(return_data_, mContext);
				finish();
				break;
			}
		};
	};

}

/*
 * Shows the user's account details and past cash-out records, and returns a choice code to the
 * activity that started it. On each resume it fetches user info on a worker thread, and the
 * handler fills the header and then starts a second fetch for the records. Both fetches share the
 * param_ and type fields. The worker reads param_ when it runs, and the handler reads type when
 * the reply arrives, so each reply is routed by whichever request set type last.
 */
package com.pz.kd.money;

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

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

public class SelectBankActivity extends Activity {
	private String param_;
	private int type = 0;
	private String sbu_account;
	private LinearLayout account_log = null;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.view_kd_money_selectbank_page);
		View traceRoot = findViewById(R.id.traceroute_rootview);
		traceRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.traceroute_rootview) {
					// 点击空白隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		// Each choice button hands back a code ("1" or "2") and a display title under "result" and
		// "resulttitle", then closes the screen.
		findViewById(R.id.btn_self_set).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", "1");
				bundle.putString("resulttitle", "支付宝");
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
		findViewById(R.id.myaccount_page).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", "2");
				bundle.putString("resulttitle", "微信");
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		// Back closes without setResult, so the caller gets RESULT_CANCELED with no data.
		findViewById(R.id.ib_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the data each time the screen returns to
		// the front.
		refreshUserInfo();
	}
	
	private void refreshUserInfo(){
		type = 1;
		param_= "&class=com.pz.pz_kd_owner.Pz_kd_ownerA&method=findOneUserInfoForClient"+ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	
	private void refreshUserAccountInfo(){
		type = 2;
		param_= "&class=com.pz.pz_kd_withdraw_cash.PzKdWithdrawCashAction&method=getMyWithdrawCashList_ForClient"+ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}

	/**
	 * Runs the blocking GET off the main thread and passes the reply under "value"; it reads
	 * param_ when it runs, not when it was created.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread without a Looper argument, it is bound to the main looper, so the
	 * view updates in handleMessage run on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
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
			default:
				break;
			}
		}
	};
	private void setUserInfo(String return_data_) {
		try {
			String showData=MessageUtil.noShowToastAndReturnData(return_data_, mContext);
			System.out.println("return_data_====" + showData);
			List<Map<String, String>> list = JsonHelper.toMapList(showData);
			// The header is filled only when the reply holds exactly one record; an empty or
			// longer list leaves it as it was.
			if(list.size()==1){
				Map<String, String> mydatamap = list.get(0);
				sbu_account=mydatamap.get("sbu_account");
				((TextView) findViewById(R.id.textView1)).setText(mydatamap.get("sbu_account"));
				
				((TextView) findViewById(R.id.textView4)).setText(mydatamap.get("sbu_scores"));
			}
			// The records are requested only after the user info is handled, and this sets type to
			// 2 for the next reply; an exception before this line skips that request.
			refreshUserAccountInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showUserAccountInfo(String return_data_) {
		try {
			if(account_log==null)
				account_log = (LinearLayout)findViewById(R.id.account_log);
			List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(
					return_data_, mContext));
			// Old rows are cleared only when the new list has entries, so an empty reply keeps the
			// rows already shown.
			if(list.size()!=0)
				account_log.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> mydatamap = list.get(i);
				// For "pkwc_state", "0" and "1" map to two status labels, and anything else,
				// including a missing key, maps to an unknown label; "pkwc_to" maps "1", "2" and
				// anything else in the same way.
				View view = View.inflate(mContext, R.layout.view_kd_money_myaccount_item, null);
				((TextView) view.findViewById(R.id.pkwc_state)).setText("0".equals(mydatamap.get("pkwc_state"))?"待办理":"1".equals(mydatamap.get("pkwc_state"))?"已办理":"未知");
				((TextView) view.findViewById(R.id.pkwc_account)).setText(mydatamap.get("pkwc_account"));
				((TextView) view.findViewById(R.id.pkwc_apply_time)).setText(mydatamap.get("pkwc_apply_time"));
				((TextView) view.findViewById(R.id.pkwc_to)).setText("1".equals(mydatamap.get("pkwc_to"))?"支付宝提现":"2".equals(mydatamap.get("pkwc_to"))?"微信提现":"其他");
				account_log.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

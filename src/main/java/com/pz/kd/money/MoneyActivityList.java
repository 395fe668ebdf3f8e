/*
 * Shows the user's withdrawal requests in a pull-to-refresh list. onCreate and each refresh
 * gesture call refreshCollectionlist, which sets param_ and type and starts runnable on a new
 * thread. The reply comes back through handler, which passes it through
 * MessageUtil.noShowToastAndReturnData and then showAllCollectionInfo. It then ends the list's
 * refresh and load-more states.
 */
package com.pz.kd.money;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.jalrera.adapter1.MoneyInformationAdapter;
import com.jalrera.bean.MoneyInformation;
import com.jalrera.view.MyListView;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MoneyActivityList extends Activity {
	private Context mContext;
	private MyListView listView;
	public ArrayList<MoneyInformation> moneyInformations;
	public MoneyInformation moneyInformation;
	/**
	 * Starts at 7, which handler ignores; refreshCollectionlist sets it to 1 before every request.
	 */
	private int type = 7;
	private String param_ = "";
	private LinearLayout kd_collection_list = null;

	/** 后台请求服务器数据 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread and hands the raw reply to handler under the key value.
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

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_money_list);

		listView = (MyListView) findViewById(R.id.listview_money_item);

		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loads the first page before the refresh listener is attached.
		refreshCollectionlist();
		listView.setOnRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshCollectionlist();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * 获取所有提现信息列表
	 */
	private void refreshCollectionlist() {
		type = 1;
		param_ = "&class=com.pz.pz_kd_withdraw_cash.PzKdWithdrawCashAction&method=getMyWithdrawCashList_ForClient"
				+ ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}

	/**
	 * 显示所有提现记录
	 * 
	 * @param return_data_
	 * @throws JSONException
	 */
	private void showAllCollectionInfo(String return_data_)
			throws JSONException {
		// Each call rebuilds moneyInformations and a new adapter, so a refresh replaces the whole
		// list rather than adding to it. An empty reply gives an empty adapter.
		list = JsonHelper.toMapList(return_data_);
		moneyInformations = new ArrayList<MoneyInformation>();
		MoneyInformationAdapter adapter = new MoneyInformationAdapter(mContext);
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mydatamap = list.get(i);
			moneyInformation = new MoneyInformation();
			// Amount, time, state and destination are stored as the raw strings from the reply;
			// the state and destination codes are not turned into labels here.
			moneyInformation.setModifyMoney(mydatamap.get("pkwc_account"));
			moneyInformation.setModifyTime(mydatamap.get("pkwc_apply_time"));
			moneyInformation.setModifystate(mydatamap.get("pkwc_state"));
			moneyInformation.setModifyTo(mydatamap.get("pkwc_to"));
			moneyInformations.add(moneyInformation);
		}
		adapter.setMoneyInformations(moneyInformations);
		listView.setDownRefreshFlag(false);
		listView.setAdapter(adapter);

	}

	/** 处理回传过来的数据 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			switch (type) {
			case 1:
				String noShowToastAndReturnData = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				try {
					showAllCollectionInfo(noShowToastAndReturnData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both completion calls run after every type 1 reply, even when a JSONException
				// was caught, so a failed parse still ends the refresh gesture.
				listView.onLoadMoreComplete();
				listView.onRefreshComplete();
				break;
			}
		};
	};
	/**
	 * Records from the last reply; each showAllCollectionInfo call replaces them.
	 */
	private List<Map<String, String>> list = null;
}

/*
 * Fetches a list of records from the server and shows it in a pull-to-refresh list.
 * refreshVantagerlist sets type and param_ and starts a thread with runnable, which does the GET
 * and passes the reply to handler. Handler turns the reply into MyBackMoneyInformation objects
 * through showAllCollectionInfo and then stops the list's loading indicators. The same path runs
 * on creation and on every pull to refresh, and each pass replaces the adapter rather than adding
 * to it.
 */
package com.jalrera.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.jalrera.BaseActivity;
import com.jalrera.adapter1.MyBackMoneyAdapter;
import com.jalrera.bean.MyBackMoneyInformation;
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

public class MyBackMoneyRecordActivity extends BaseActivity {

	MyListView listview;
	private Context mContext;
	private ImageButton ibBack;
	private List<Map<String, String>> list = null;
	/*
	 * 网络请求
	 */
	private String param_;
	private int type;
	private MyBackMoneyInformation myBackMoneyInformation;
	private ArrayList<MyBackMoneyInformation> myBackMoneyInformations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = MyBackMoneyRecordActivity.this;
		setContentView(R.layout.nsdk_layout_network_dialog);

		listview = (MyListView) findViewById(R.id.listview_my_back_money_item);

		// This first load starts before the refresh listener is attached; the listener only
		// handles later reloads.
		refreshVantagerlist();

		listview.setOnRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshVantagerlist();
			}

			@Override
			public void onLoadMore() {
			}
		});

		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * 请求获取红包记录
	 */
	private void refreshVantagerlist() {
		// Set before the thread starts because handler reads it to choose branch 1.
		type = 1;
		param_ = "&class=com.pz.pz_kd_cash_back.PzKdCashBackAction&method=getMyCashBackList_ForClient" + ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}

	// 线程
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// param_ is read at run time, so it holds whatever refreshVantagerlist last assigned.
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	// handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (type) {
			case 1:
				String datasString = MessageUtil.noShowToastAndReturnData(return_data_, mContext);

				try {
					showAllCollectionInfo(datasString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both completion calls run even when parsing throws, so the list does not stay in
				// its loading state.
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示返回的所有记录
	 */
	private void showAllCollectionInfo(String datasString) throws JSONException {
		// 解析返回的值
		list = JsonHelper.toMapList(datasString);
		// A fresh list and adapter on each call means a refresh shows only the latest reply; a
		// reply with three rows gives the adapter exactly three items.
		myBackMoneyInformations = new ArrayList<MyBackMoneyInformation>();
		MyBackMoneyAdapter adapter = new MyBackMoneyAdapter(mContext);
		for (int i = 0; i < list.size(); i++) {

			Map<String, String> mydatamap = list.get(i);
			// A new object is created for each row before it is added, so the entries stay
			// distinct even though the field is reused.
			myBackMoneyInformation = new MyBackMoneyInformation();
			myBackMoneyInformation.setBackMoneyId(mydatamap.get("pkcb_noid"));
			myBackMoneyInformation.setBackMoneyModify(mydatamap.get("pkcb_account"));
			myBackMoneyInformation.setBackMoneyState(mydatamap.get("pkcb_state"));
			myBackMoneyInformation.setBackMoneyTime(mydatamap.get("pkcb_time"));

			myBackMoneyInformations.add(myBackMoneyInformation);

		}
		adapter.setMyBackMoneyInformations(myBackMoneyInformations);
		listview.setDownRefreshFlag(false);
		listview.setAdapter(adapter);
	}
}

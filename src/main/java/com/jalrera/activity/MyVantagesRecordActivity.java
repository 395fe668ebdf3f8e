/*
 * Loads the user's points change records from the server and shows them in a list with pull-down
 * refresh. refreshVantagerlist sets type and param_ and starts runnable on a worker thread.
 * handler receives the reply on the main thread, rebuilds the list through showAllCollectionInfo
 * and then stops the indicators. It uses the same layout, adapter and record fields as the fund
 * screen; the server method differs and the amount has no currency sign.
 */
package com.jalrera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.jalrera.adapter1.MyVantagesAdapter;
import com.jalrera.bean.MyVantagesRecord;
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

/**
 * 我的积分记录
 */
public class MyVantagesRecordActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageButton ibBack;
	MyListView listview ;
	private MyVantagesRecord myVantagesRecord;
	private ArrayList<MyVantagesRecord> myVantagesRecords;
	/**
	 * Must be 1 for handler to act; refreshVantagerlist sets it before each request.
	 */
	private int type;
	private String param_;
	private Context mContext; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_vantages_record);
		listview = (MyListView) findViewById(R.id.listview_my_vantages_item) ;
		// First load runs at creation; the listener handles later pull-down refreshes, and
		// load-more is ignored.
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
			public void onClick(View arg0) {
				MyVantagesRecordActivity.this.finish();
			}
		});
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText("我的积分记录");
	}
	
	private void refreshVantagerlist(){
		type = 1;
		// Asks for the points list with no page fields, so every refresh gets all records.
		param_ = "&class=com.pz.sys_base_acount_fund.SysBaseAcountFundAction&method=getMyCoresFundList_ForClient" + ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	
	/**
	 * Does the blocking GET off the main thread and sends the raw reply to handler in a Bundle
	 * under "value".
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	private List<Map<String,String>> list = null;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (type) {
			case 1:
				String data = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				try {
					showAllCollectionInfo(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the catch so that a parse failure still stops both indicators.
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
				break;
			}
		}
	};
	private void showAllCollectionInfo(String data) throws JSONException
	{
		list = JsonHelper.toMapList(data);
		
		// Each load makes a new list and adapter, so the shown rows are replaced, not added to.
		myVantagesRecords = new ArrayList<MyVantagesRecord>();
		MyVantagesAdapter adapter = new MyVantagesAdapter(mContext);
		for(int index = 0;index<list.size();index++){
			Map<String, String> mydatamap = list.get(index);
			myVantagesRecord = new MyVantagesRecord();
			// The points amount is stored as the server sent it, with no prefix.
			myVantagesRecord.setModifyMoney(mydatamap.get("sbaf_changgeamount"));
			myVantagesRecord.setModifyTime(mydatamap.get("sbaf_changgetime"));
			myVantagesRecord.setModifyremark(mydatamap.get("sbaf_changgeremark"));
			myVantagesRecords.add(myVantagesRecord);
		}
		adapter.setMyVantagesRecords(myVantagesRecords);
		listview.setDownRefreshFlag(false);
		listview.setAdapter(adapter);
	}
}

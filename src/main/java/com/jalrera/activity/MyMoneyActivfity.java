/*
 * Loads the user's account fund change records from the server and shows them in a list with
 * pull-down refresh. refreshVantagerlist sets type and param_, then starts runnable on a new
 * thread for the GET. handler gets the reply on the main thread, builds a new adapter from it in
 * showAllCollectionInfo, and then stops the refresh indicators. Load-more does nothing, and every
 * load fetches the whole list again.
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
 * 我的资金记录
 */
public class MyMoneyActivfity extends BaseActivity {
	private TextView tvTitle;
	private ImageButton ibBack;
	MyListView listview ;
	public MyVantagesRecord myVantagesRecord;
	public ArrayList<MyVantagesRecord> myVantagesRecords;
	/**
	 * handler acts only when this is 1, which refreshVantagerlist sets before each request.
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
		// The first load starts in onCreate, and the refresh listener covers later pulls.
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
				MyMoneyActivfity.this.finish();
			}
		});
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText("我的资金记录");
	}
	
	private void refreshVantagerlist(){
		type = 1;
		// There are no paging fields, so each request returns the full record list.
		param_ = "&class=com.pz.sys_base_acount_fund.SysBaseAcountFundAction&method=getMyAcountFundList_ForClient" + ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	
	/**
	 * Runs on the worker thread: it does the GET with param_ and the test-mode flag, then posts
	 * the reply string to handler under "value".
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
				// These run after the try/catch, so the indicators stop even when parsing throws.
				listview.onLoadMoreComplete();
				listview.onRefreshComplete();
				break;
			}
		}
	};
	
	private void showAllCollectionInfo(String data) throws JSONException
	{
		list = JsonHelper.toMapList(data);
		
		// A new list and adapter are made on each load, so a refresh replaces the rows instead of
		// adding to them.
		myVantagesRecords = new ArrayList<MyVantagesRecord>();
		MyVantagesAdapter adapter = new MyVantagesAdapter(mContext);
		for(int index = 0;index<list.size();index++){
			Map<String, String> mydatamap = list.get(index);
			myVantagesRecord = new MyVantagesRecord();
			// The amount gets a yuan sign in front; for example, "12.5" is shown as "￥12.5".
			myVantagesRecord.setModifyMoney("￥"+ mydatamap.get("sbaf_changgeamount"));
			myVantagesRecord.setModifyTime(mydatamap.get("sbaf_changgetime"));
			myVantagesRecord.setModifyremark(mydatamap.get("sbaf_changgeremark"));
			myVantagesRecords.add(myVantagesRecord);
		}
		adapter.setMyVantagesRecords(myVantagesRecords);
		// Passes false to setDownRefreshFlag after each load, where MyMessageActivity passes true.
		listview.setDownRefreshFlag(false);
		listview.setAdapter(adapter);
	}
}

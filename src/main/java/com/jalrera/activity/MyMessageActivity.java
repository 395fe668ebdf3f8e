/*
 * Shows the user's notices from the server as a paged list with pull-down refresh and load-more.
 * getMyMessage puts the query for page pageIndex (10 rows a page) into the shared param_ field and
 * starts runnable on a new thread. The reply comes back through handler on the main thread, and
 * showMyMessage rebuilds the whole list from it. Load-more raises pageIndex and goes through
 * runnable2, handler2 and showMyMessage2, which append to the same myMessages list and notify the
 * adapter made by the last full load. The worker threads read param_ when they run, so it is
 * always set before their thread starts.
 */
package com.jalrera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.jalrera.adapter1.MyMessageAdapter;
import com.jalrera.bean.MyMessage;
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
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {
	private MyListView listView;
	private Context mContext;//活动上下文
	private TextView tvTitle;
	/**
	 * Query string for the next worker thread; getMyMessage and getMyMessage2 set it just before
	 * starting their thread.
	 */
	private String param_ = null;
	/**
	 * Both handlers act only when this is 1, and both request methods set it to 1 first.
	 */
	private int type = -1;
	/**
	 * Page number sent as pageindex; it starts at 1, refresh sets it back to 1 and load-more adds
	 * one.
	 */
	private int pageIndex = 1;
	private int pagesize = 10;
	/**
	 * Runs off the main thread: it does the blocking GET with param_ and the SysPreference
	 * test-mode flag, then passes the raw reply to handler under the key "value".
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

	@SuppressLint({ "HandlerLeak", "InflateParams" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (type) {
			case 1:
				cancelLoadingDialog();
				// The reply goes through MessageUtil first; its result, not the raw reply, is what
				// showMyMessage parses.
				String consigneeData = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				showMyMessage(consigneeData);
				break;
			}
		}
	};
	/**
	 * Replaced on every full load; showMyMessage2 notifies this instance, so appending relies on a
	 * full load having set it.
	 */
	private MyMessageAdapter adapter;
	/**
	 * Backing rows for both show methods: a full load clears it and a load-more page appends to
	 * it.
	 */
	private ArrayList<MyMessage> myMessages;
	private MyMessage myMessage; //实体对象
	
	private List<Map<String,String>> list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_message);
		// Views are looked up before addAction and getMyMessage, which both use listView.
		findViews();
		addAction();
		getMyMessage();
	}

	@Override
	public void call(int callID, Object... args) {
	}

	@Override
	public void findViews() {
		myMessages = new ArrayList<MyMessage>();
		tvTitle = (TextView) findViewById(R.id.textViewTitle);
		tvTitle.setText("我的消息");
		listView = (MyListView) findViewById(R.id.listview_my_message_list);
		listView.setDownRefreshFlag(true);
	}

	@Override
	public void addAction() {
		addBackAction();
		listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Back to the first page, so the reload replaces the list with page 1.
				pageIndex = 1;
				getMyMessage();
			}
			
			@Override
			public void onLoadMore() {
				loadMoreDate();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 查询消息列表
	 */
	private void getMyMessage() {
		type = 1;
		showProgressDialog();
		// For example, with pageIndex 1 the query carries pageindex=1&pagesize=10, followed by the
		// ServerUtil.addparams fields.
		param_ = "&class=com.xiaoshi.kd.mobile.interfaces.KdCommon&method=getNoticeList_ForClient&platform=2&pageindex="+pageIndex+"&pagesize="+pagesize
				+ ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	
	private void showMyMessage(String data){
		// Both indicators are stopped before parsing, so they also end when parsing fails.
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
		// A reply that fails to parse changes nothing, so the list shown stays as it was.
		try {
			list = JsonHelper.toMapList(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	
		adapter = new MyMessageAdapter(mContext);
		myMessages.clear();
		// Each map gives one row from its title, content and time keys.
		for (int index = 0; index < list.size(); index++) {
			Map<String, String> mydatamap = list.get(index);
			myMessage = new MyMessage();
			myMessage.setTitle(mydatamap.get("title"));
			myMessage.setContent(mydatamap.get("content")) ;
			myMessage.setTime(mydatamap.get("time"));
			myMessages.add(myMessage);
		}
		// The new adapter is attached even for an empty result, so the list view drops the rows of
		// the cleared myMessages.
		if(null != myMessages){
			adapter.notifyDataSetChanged();
			adapter.setMyMessages(myMessages);
			listView.setAdapter(adapter);
		}
	}
	
	private void loadMoreDate() {
		// After the first page, pageIndex goes from 1 to 2, which asks for rows 11 to 20.
		pageIndex++;
		getMyMessage2();
	}
	
	private void getMyMessage2() {
		type = 1;
		showProgressDialog();
		param_ = "&class=com.xiaoshi.kd.mobile.interfaces.KdCommon&method=getNoticeList_ForClient&platform=2&pageindex="+pageIndex+"&pagesize="+pagesize
				+ ServerUtil.addparams(mContext);
		new Thread(runnable2).start();
	}

	/**
	 * Same request as runnable, but it posts to handler2 so that the reply is appended instead of
	 * replacing the list.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler2.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (type) {
			case 1:
				cancelLoadingDialog();
				String consigneeData = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				showMyMessage2(consigneeData);
				break;
			}
		}
	};
	
	private List<Map<String,String>> list2 = null;

	/**
	 * 将下一页消息追加到已有列表
	 */
	private void showMyMessage2(String data) {
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
		// A page that fails to parse is not appended, so the previous page is not added again.
		try {
			list2 = JsonHelper.toMapList(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		for (int index = 0; index < list2.size(); index++) {
			Map<String, String> mydatamap = list2.get(index);
			myMessage = new MyMessage();
			myMessage.setTitle(mydatamap.get("title"));
			myMessage.setContent(mydatamap.get("content"));
			myMessage.setTime(mydatamap.get("time"));
			myMessages.add(myMessage);
		}

		// An empty page adds nothing, and no notify happens.
		if (null != myMessages && myMessages.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

}

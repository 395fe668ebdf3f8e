/*
 * Loads a list of records from the server and shows either the grabbed entries or the finished
 * ones, depending on the tab title it was built with. refreshSearchKddata clears both lists and,
 * when a current user id is stored, starts runnable with type 1. Handler parses the reply, and
 * showMySendKdInformation sorts each row into a list by its state. A cancel request arrives
 * through call and runs with type 2; on success the handler reports the success id, and call
 * reloads the lists when it receives that id. Both requests share param_ and type, so each is set
 * just before its thread starts.
 */
package com.jalrera.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrera.BaseFragment;
import com.jalrera.Global;
import com.jalrera.adapter1.MyGetKdAdapter;
import com.jalrera.bean.MyGetKdListItem;
import com.jalrera.view.MyListView;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyGetKdFragment extends BaseFragment {
	private String mContent;
	private Context mContext;
	private MyGetKdAdapter adapter;
	private MyListView listvew; // listview

	public ArrayList<MyGetKdListItem> yqd_myGetKdListItems; // 存储所有己抢单数据
	private String param_ = "";// 服务器传递参数
	public ArrayList<MyGetKdListItem> ywc_myGetKdListItems;// 存储所有己完成数据
	private int type = 0;

	/**
	 * The framework recreates the fragment after a restore through this constructor and hands it
	 * its saved arguments, from which onCreate takes mContent back.
	 */
	public MyGetKdFragment() {
		this(null);
	}

	/**
	 * The content is also kept in the arguments, so it survives a restore; both lists are created
	 * here so refresh can clear them before any view exists.
	 */
	public MyGetKdFragment(String content) {
		mContent = content;
		Bundle args = new Bundle();
		args.putString("content", content);
		setArguments(args);

		yqd_myGetKdListItems = new ArrayList<MyGetKdListItem>();
		ywc_myGetKdListItems = new ArrayList<MyGetKdListItem>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Reading the title back from the arguments lets it survive recreation; if it matches
		// neither title, onCreateView gives the adapter no list.
		mContent = getArguments().getString("content");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_mygetkd_list, null);
		/*
		 * 判断当前展示的是哪一类数据
		 */
		adapter = new MyGetKdAdapter(mContext, this);
		if ("已抢单".equals(mContent)) {
			// The adapter gets the list itself, so later adds and clears show up after
			// notifyDataSetChanged.
			adapter.setMyKDListItems(yqd_myGetKdListItems);
		} else if ("已完成".equals(mContent)) {
			adapter.setMyKDListItems(ywc_myGetKdListItems);
		}
		listvew = (MyListView) view.findViewById(R.id.listview_mykd_item);
		listvew.setDownRefreshFlag(false);
		listvew.setAdapter(adapter);

		addAction();
		// A load starts every time the view is created, so a tab whose view was destroyed reloads
		// when it is shown again.
		refreshSearchKddata();
		return view;

	}

	// 刷新数据
	public void refreshSearchKddata() {
		// Both lists are emptied and the adapter is notified at once, so the screen stays blank
		// until the reply arrives; with no stored user id no request is sent and the lists stay
		// empty.
		yqd_myGetKdListItems.clear();
		ywc_myGetKdListItems.clear();
		adapter.notifyDataSetChanged();

		if (MyPreference.getInstance(mContext).getCurrentUserID() != null && !"".equals(MyPreference.getInstance(mContext).getCurrentUserID())) {
			param_ = "&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction&method=getMyseizeKdList_ForClient"
					+ ServerUtil.addparams(mContext);
			type = 1;
			new Thread(runnable).start();
		}
	}

	// 线程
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

	// handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			// type tells which request the reply belongs to: 1 for the list and 2 for a cancel.
			switch (type) {
			case 1:
				if (MessageUtil.noShowToastReturnSucess(return_data_, mContext)) {

					return_data_ = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
					showMySendKdInformation(return_data_);
				}
				// The loading indicators are stopped whether or not the reply succeeded.
				listvew.onLoadMoreComplete();
				listvew.onRefreshComplete();
				break;

			case 2:
				if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
					// Reports success under CALL_MY_GET_KD_SUCCESS; call reloads the lists when it
					// receives that id.
					runCallFunctionInHandler(Global.CALL_MY_GET_KD_SUCCESS);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 获取己抢单列表完成数据显示
	 */
	private void showMySendKdInformation(String return_data_) {
		try {
			List<Map<String, String>> list = JsonHelper.toMapList(return_data_);

			// Both lists are filled from one reply whatever the tab, but the adapter shows only
			// its own list. For example, rows in states 4, 6 and 5 put one item in the grabbed
			// list and one in the finished list, and the state-5 row is dropped.
			for (int i = 0; i < list.size(); i++) {
				MyGetKdListItem myGetKdListItem = new MyGetKdListItem();
				// 表示己抢单
				if ("4".equals(list.get(i).get("pksk_state"))) {

					myGetKdListItem.setPksk_state(list.get(i).get("pksk_state"));
					myGetKdListItem.setName(list.get(i).get("name"));
					myGetKdListItem.setMobile(list.get(i).get("mobile"));
					myGetKdListItem.setPksk_sendaddress(list.get(i).get("pksk_sendaddress"));
					myGetKdListItem.setPksk_content(list.get(i).get("pksk_content"));
					myGetKdListItem.setPksk_time(list.get(i).get("pksk_time"));
					// 用于撤消
					myGetKdListItem.setPksk_uiid(list.get(i).get("pksk_uiid"));
					yqd_myGetKdListItems.add(myGetKdListItem);

				}
				// 己完成列表
				if ("6".equals(list.get(i).get("pksk_state")) || "8".equals(list.get(i).get("pksk_state"))) {

					// Unlike grabbed entries, finished entries do not get pksk_uiid set.
					myGetKdListItem.setPksk_state(list.get(i).get("pksk_state"));
					myGetKdListItem.setName(list.get(i).get("name"));
					myGetKdListItem.setMobile(list.get(i).get("mobile"));
					myGetKdListItem.setPksk_sendaddress(list.get(i).get("pksk_sendaddress"));
					myGetKdListItem.setPksk_content(list.get(i).get("pksk_content"));
					myGetKdListItem.setPksk_time(list.get(i).get("pksk_time"));
					ywc_myGetKdListItems.add(myGetKdListItem);
				}
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void findViews(View view) {

	}

	@Override
	public void addAction() {

		listvew.setOnRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshSearchKddata();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void call(int access_id, Object... values) {

		// 撤消请求
		if (access_id == Global.CALL_CANCEL_MY_GET_KD) {
			// The string form of values[0] goes straight into the cancel request.
			String pksk_uiid = values[0].toString();
			cancelMyGetKd(pksk_uiid);
		}else if (access_id == Global.CALL_MY_GET_KD_SUCCESS) {
			refreshSearchKddata();
		}
	}

	/**
	 * 撤消抢到的快递
	 * 
	 * @param pksk_uiid
	 */
	private void cancelMyGetKd(String pksk_uiid) {
		// Reuses the same runnable; type 2 sends the reply to the cancel branch, which does not
		// touch the loading indicators.
		param_="&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction&method=releaseSeizeSendKd_ForClient&pksk_uiid="+pksk_uiid+ServerUtil.addparams(mContext);
		type=2;
		new Thread(runnable).start();
	}

}

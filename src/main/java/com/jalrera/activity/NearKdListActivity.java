/*
 * Lists nearby send requests and lets a courier open one, call a sender or switch to the map view.
 * refreshCollectionlist builds a request from the coordinates held in Global and runs it on a
 * worker thread through runnable. handler then parses the reply on the main thread into
 * locationDatas and raises CALL_UPDATA_NEAR_KD, so that call pushes the list into the adapter. The
 * request string and the reply branch pass between these steps through the shared fields param_
 * and type. A reload starts on create, on pull-down or load-more, on a RESULT_OK return from the
 * detail screen, and on resume when Global.isRefreshList is set.
 */
package com.jalrera.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.adapter1.NearKdListAdapter;
import com.jalrera.view.MyListView;
import com.alvodex.carmap.utils.LocationData;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.NearbyExpress.NearbyExpressActivity;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 附近快递列表
 */
public class NearKdListActivity extends BaseActivity {
	private Context mContext;
	private LinearLayout linearShowMap;
	private LinearLayout linearSendKd;
	private MyListView listViewNearKd;
	private NearKdListAdapter nearKdListAdapter;
	/**
	 * Selects the branch in handler; refreshCollectionlist sets it to 1, the only value handler
	 * acts on.
	 */
	private int type=7;
	private String param_="";
	
	/**
	 * Replaced by a new list on each successful parse; the adapter receives it only through the
	 * CALL_UPDATA_NEAR_KD branch of call.
	 */
	private ArrayList<LocationData> locationDatas= new ArrayList<LocationData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_near_kd_list);
		findViews();
		addAction();
		
		//刷新发快递数据
		refreshCollectionlist();
	}
	
	@Override
	public void findViews() {
		super.findViews();
		linearShowMap=(LinearLayout) findViewById(R.id.linearShowMap);
		linearSendKd=(LinearLayout) findViewById(R.id.linearSendKd);
		listViewNearKd=(MyListView) findViewById(R.id.listViewNearKd);
		listViewNearKd.setDownRefreshFlag(false);
		nearKdListAdapter=new NearKdListAdapter(this);
		listViewNearKd.setAdapter(nearKdListAdapter);
		initHead();
		setTitle("附近快递");
	}
	
	@Override
	public void addAction() {
		super.addAction();
		addBackAction();
		
		linearShowMap.setOnClickListener(this);
		linearSendKd.setOnClickListener(this);
		
		// Pull-down and load-more both run the same full reload, so load-more sends the same
		// request again rather than fetching a further page.
		listViewNearKd.setOnRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshCollectionlist();
			}

			@Override
			public void onLoadMore() {
				refreshCollectionlist();
			}
		});	
	}

	@Override
	public void call(int callID, Object... object) {
		super.call(callID, object);
		// object[0] is the number to dial; ACTION_CALL places the call directly instead of opening
		// the dialer, which needs the CALL_PHONE permission.
		if(callID == Global.CALL_CALL_USER_MLBL_ONCLICK) {
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + object[0]));
			startActivity(intent);
		}
		
		else if(callID == Global.CALL_NEAR_KD_ITEM_ONCLICK) {
			LocationData locationData=(LocationData) object[0];
			if (locationDatas!=null) {
				// Only an order in state "2" can be opened; any other state shows a toast saying
				// it has already been taken. The detail screen is started for a result, so a
				// RESULT_OK return reloads the list in onActivityResult.
				if (locationData.getPksk_state()!=null&&"2".equals(locationData.getPksk_state())) {
					Intent intent = new Intent(mContext,
							UserKdMsgActivity.class);
					intent.putExtra("userId", locationData.getPksk_uiid());
					intent.putExtra("userName",locationData.getName());
					intent.putExtra("userMbl", locationData.getMobile());
					intent.putExtra("userAdd",locationData.getPksk_sendaddress());
					startActivityForResult(intent, Global.REQ_FOR_REFUSH_MAP);
				}else {
					showToastText("该单已抢！");
				}
			}
		}
		
		else if(Global.CALL_UPDATA_NEAR_KD == callID) {
			// Runs after every handler pass, even when parsing failed, in which case locationDatas
			// is still the previous list and the view just redraws it.
			nearKdListAdapter.setLocationDatas(locationDatas);
			nearKdListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Global.REQ_FOR_REFUSH_MAP == requestCode) {
			if (resultCode == RESULT_OK) {
				refreshCollectionlist();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so one external request causes exactly one reload.
		if(Global.isRefreshList) {
			Global.isRefreshList=false;
			refreshCollectionlist();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == linearShowMap) {
			
			// No new activity is started; the map screen is loaded into
			// NearByExpressGroupTab.group under the id "NearbyExpressActivity", and its decor view
			// replaces the group's content, so the switch happens inside the hosting tab.
			NearByExpressGroupTab.isCheck =false;
			Intent intent = new Intent(mContext,
					NearbyExpressActivity.class);
			Window w1 = NearByExpressGroupTab.group.getLocalActivityManager()
					.startActivity("NearbyExpressActivity", intent);
			View v1=w1.getDecorView();    
			NearByExpressGroupTab.group.setContentView(v1); 
			
		} else if (v == linearSendKd) {
			Intent intent = new Intent(mContext,
					MyGetKdActivity.class);
			startActivity(intent);
		}
	}
	
	private void refreshCollectionlist() {
		type=1;
		// Latitude is sent as pko_location_x and longitude as pko_location_y, and
		// ServerUtil.addparams appends the shared parameters. NearKdMapActivity fills these Global
		// values on its first location fix.
		param_=("&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction"+
				 "&method=getKdInfoLocation_ForClient"+
				 "&pko_location_x="+Global.userLatitude+
				 "&pko_location_y="+Global.userLongitude)+
				ServerUtil.addparams(mContext);
		showProgressDialog();
		Global.debug("发快递数据－快递员请求－－"+param_);
		// runnable reads param_ and handler reads type, so both fields must be assigned before
		// this thread starts.
		new Thread(runnable).start();
	}


	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String returnData = ServerUtil
					.executeGet(
							param_,
							SysPreference.getInstance(mContext)
									.isWorkTestModel());

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", returnData);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created as a field while the activity is constructed on the main thread, so it uses the main
	 * looper and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String returnData = msg.getData().getString("value");
			switch (type) {

			case 1:
				// The progress dialog and both list loading states are reset before the reply is
				// checked, so a failed reply still ends the loading state.
				cancelLoadingDialog();
				listViewNearKd.onLoadMoreComplete();
				listViewNearKd.onRefreshComplete();
				// If the JSON payload cannot be parsed, toMapList throws before locationDatas is
				// replaced, so the old list stays.
				String data=MessageUtil
						.noShowToastAndReturnData(returnData, mContext);
				try {
					List<Map<String, String>> list = JsonHelper.toMapList(data);
					locationDatas= new ArrayList<LocationData>();
					for (int i = 0; i < list.size(); i++) {
						//未抢到该侠的件,才会显示
						
						if (list.get(i).get("pksk_state")!=null&&!"4".equals(list.get(i).get("pksk_state"))) {
							LocationData locationData=new LocationData();
							locationData.setPksk_content(list.get(i).get("pksk_content"));
							locationData.setPksk_remark(list.get(i).get("pksk_remark"));
							locationData.setPksk_sendaddress(list.get(i).get("pksk_sendaddress"));
							locationData.setPksk_sendx(list.get(i).get("pksk_sendx"));
							locationData.setPksk_sendy(list.get(i).get("pksk_sendy"));
							locationData.setPksk_weight(list.get(i).get("pksk_weight"));
							locationData.setPksk_size(list.get(i).get("pksk_size"));
							locationData.setName(list.get(i).get("name"));
							locationData.setMobile(list.get(i).get("mobile"));
							locationData.setPzbf_filepath(list.get(i).get("pzbf_filepath"));
							locationData.setPksk_uiid(list.get(i).get("pksk_uiid"));
							locationData.setPksk_kduserid(list.get(i).get("pksk_kduserid"));
							locationData.setPksk_state(list.get(i).get("pksk_state"));
							locationDatas.add(locationData);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				runCallFunctionInHandler(Global.CALL_UPDATA_NEAR_KD);
				break;
			}
		}
	};
}

/*
 * Searches by a text query, lists the matching rows, then runs a second request for queries of at
 * least 10 characters and adds its rows below. A search with the intent's search_data runs on
 * creation, and the button reruns it with the field's text. Each request sets param_ and type and
 * starts runnable on a worker thread. handler picks the renderer by type: 2 rebuilds the main list
 * and starts the second query, 5 adds the second query's rows and closes the progress dialog, and
 * 0 shows the resend result and reruns an empty search.
 */
package com.pz.kd.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.check.KdCheckActivity;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {
	private int type = 0;
	private Context mContext;
	private String param_;
	//运行线程，调用WebServer
	Runnable runnable = new Runnable() {
		public void run() {
			String return_data_="";
			return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	//展示详情的布局
	TableLayout layout_datatable = null;
	private EditText btn_kd_search_text = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.view_kd_search_list);
		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String search_data = getIntent().getStringExtra("search_data");
		layout_datatable = (TableLayout) findViewById(R.id.layout_datalist);
		// This runs before the field is filled, but handler handles the reply on the main thread
		// only after onCreate returns. So showlistdata sees the field already set to this query.
		refreshdata(search_data);
		
		btn_kd_search_text = (EditText) findViewById(R.id.btn_kd_search_text);
		btn_kd_search_text.setText(search_data);
		//光标显示文字末尾
		btn_kd_search_text.setSelection(btn_kd_search_text.getText().toString().length());
		findViewById(R.id.btn_kd_search).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				refreshdata(btn_kd_search_text.getText().toString());
			}
		});
	}
	
	/*
	处理服务器返回结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_=msg.getData().getString("value");
			switch(type){
			case 0:
				MessageUtil.showToast(return_data_, mContext);
				// Reloads with an empty query through refreshdata, which sets type 2. showlistdata
				// then still reads the field's current text for the second query.
				refreshdata("");
				break;
			case 2:
				String return_data =  MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				showlistdata(return_data);
				break;
			case 5:
				String data =  MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				showsdylistdata(data);
				// The dialog exists only if refreshsdydata started the request, so it is checked
				// before closing.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				break;
			}
		}
	};
	private void refreshdata(String search_data){
		param_ ="&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=searchKdAllKDForClient"+"&search_data="+search_data;
		param_+=ServerUtil.addparams(mContext);
		// Type 2 sends the reply to showlistdata.
		type = 2;
		new Thread(runnable).start();
	}
	/**
	 *保存列表数组
	 */
	private List<Map<String, String>> list = null;
	/**
	 * @param actionJsonString
	 * 处理函数：显示列表信息
	 */
	private void showlistdata(String actionJsonString){
		try {
			// Empties the previous rows before the list is replaced by the new parse result.
			if(list != null){
				list.clear();
			}
			list = JsonHelper.toMapList(actionJsonString);
			// This also removes rows added by showsdylistdata, because both renderers add to
			// layout_datatable.
			layout_datatable.removeAllViews();
			for(int index=0;index<list.size();index ++){
				Map<String, String> mydatamap = list.get(index);
				View view = View.inflate(mContext, R.layout.view_kd_search_item, null);
				view.setId(index+4000);
				TextView pkst_mobile = (TextView)view.findViewById(R.id.pkst_mobile);
				pkst_mobile.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// ACTION_CALL places a call to the number shown in the tapped view.
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+((TextView)v).getText().toString()));    
						mContext.startActivity(i);
					}
				});
				TextView pkst_noid = (TextView)view.findViewById(R.id.pkst_noid);
				pkst_noid.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens KdCheckActivity with the tapped view's text as the pkst_noid
						// extra.
						Intent intent = new Intent(mContext, KdCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pkst_noid", ((TextView)v).getText().toString());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				pkst_mobile.setText(mydatamap.get("pkst_mobile"));
				pkst_noid.setText(mydatamap.get("pkst_noid"));
				layout_datatable.addView(view);
			}
			// The second query uses the field's current text, not the argument given to
			// refreshdata.
			refreshsdydata(btn_kd_search_text.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshsdydata(String search_data){
		// A null, empty or shorter-than-10-character query skips the second request and shows no
		// progress dialog. For example, a 9-character query gives only the first list.
		if (search_data != null && !"".equals(search_data) && search_data.length() >= 10) {
			// The dialog stays until a type 5 reply arrives and handler closes it.
			progressDialog = ProgressDialog.show(this, "请稍等...", "快递投递柜数据查询中...", true);
			param_ ="&class=com.pz.sdy.SdySearchServer&method=refreshSdylist"+"&search_data="+search_data;
			param_+=ServerUtil.addparams(mContext);
			type = 5;
			new Thread(runnable).start();
		}
	}
	/**
	 * Asks the server to resend for the given pkst_noid. Type 0 makes handler show the reply and
	 * reload the list.
	 */
	private void sendsmsagain(String search_data){
		param_ ="&class=com.pz.sdy.SdySearchServer&method=sendSmsBySdy"+"&search_data="+search_data;
		param_+=ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable).start();
	}
	/**
	 * 保存列表数组=壳多元
	 */
	private List<Map<String, String>> sdylist = null;
	/**
	 * @param actionJsonString
	 * 处理函数：显示壳多元信息
	 */
	private void showsdylistdata(String actionJsonString){
		try {
			if(sdylist != null){
				sdylist.clear();
			}
			sdylist = JsonHelper.toMapList(actionJsonString);
			for(int index=0;index<sdylist.size();index ++){
				Map<String, String> mydatamap = sdylist.get(index);
				// Rows with a null or empty state are skipped, but their index still counts, so
				// ids follow positions in sdylist rather than on screen.
				if(mydatamap.get("state") != null && !"".equals(mydatamap.get("state"))){
					View view = View.inflate(mContext, R.layout.view_kd_search_sdy_item, null);
					view.setId(index+4000);
					TextView pkst_noid = (TextView)view.findViewById(R.id.pkst_noid);
					pkst_noid.setText(mydatamap.get("pkst_noid"));
					TextView mobile = (TextView)view.findViewById(R.id.mobile);
					mobile.setText(mydatamap.get("mobile"));
					mobile.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+((TextView)v).getText().toString()));    
							mContext.startActivity(i);
						}
					});
					TextView intime = (TextView)view.findViewById(R.id.intime);
					intime.setText(mydatamap.get("intime"));
					TextView destaddress = (TextView)view.findViewById(R.id.destaddress);
					destaddress.setText(mydatamap.get("destaddress"));
					TextView message = (TextView)view.findViewById(R.id.message);
					message.setText(mydatamap.get("message"));
					TextView state = (TextView)view.findViewById(R.id.state);
					Button button = (Button)view.findViewById(R.id.sendsmsagain);
					// Only the state 已投递 gets red text and a visible resend button; every other
					// state hides the button.
					if("已投递".equals(mydatamap.get("state"))){
						state.setTextColor(Color.RED);
						state.setText(mydatamap.get("state"));
						button.setVisibility(View.VISIBLE);
					}else{
						state.setText(mydatamap.get("state"));
						button.setVisibility(View.GONE);
					}
					TextView kduser = (TextView)view.findViewById(R.id.kduser);
					kduser.setText(mydatamap.get("kduser"));
					TextView kdmobile = (TextView)view.findViewById(R.id.kdmobile);
					kdmobile.setText(mydatamap.get("kdmobile"));
					kdmobile.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+((TextView)v).getText().toString()));    
							mContext.startActivity(i);
						}
					});
					// The button id is the index plus 1000, and the click subtracts 1000 to find
					// the row in sdylist. For example, id 1003 resends row 3's pkst_noid.
					button.setId(index+1000);
					button.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							sendsmsagain(sdylist.get(v.getId()-1000).get("pkst_noid"));
						}
					});
					//最后添加布局
					layout_datatable.addView(view);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示进度条
	 */
	private ProgressDialog progressDialog = null;
}

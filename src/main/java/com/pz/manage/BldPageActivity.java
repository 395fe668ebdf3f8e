/*
 * Lists departments from the server, filtered by a state chosen in the radio group and by the text
 * in bld_key. Each row can be approved, called or opened for a top-up. refreshblddata sets param_
 * and type and starts runnable on a new thread. handler then rebuilds the rows from a type 1
 * reply, or after a type 0 state change it shows a toast and reloads. Row widgets carry ids of
 * their row index plus a fixed offset, and their listeners subtract that offset to find the row in
 * list, so list must match the rows shown.
 */
package com.pz.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BldPageActivity extends Activity {

	private Context mContext;

	private int type = 7;
	private String param_ = "";

	LinearLayout bld_list = null;
	private EditText bld_key = null;
	private RadioGroup group=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.m_view_bld_page);

		bld_list = (LinearLayout) findViewById(R.id.bld_list);
		
		bld_key = (EditText) findViewById(R.id.bld_key);
		
		group=(RadioGroup)findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton r = (RadioButton)findViewById(checkedId);     
				// The chosen button's label text itself becomes the pz_bld_state value sent to the
				// server.
				refreshblddata(r.getText().toString());
			}
		});
        
		findViewById(R.id.btn_bld_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search sends an empty state with the current key, whichever radio button is
				// checked.
				refreshblddata("");
			}
		});
		
		refreshblddata("");
	}

	/**
	 * bld_key is read on the main thread when this is called, so the query uses the key as it is
	 * typed at that moment.
	 */
	private void refreshblddata(String pz_bld_state) {
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA"
				+ "&method=findDeptForClient"
				+ "&pz_bld_state=" + pz_bld_state
				+ "&bld_key=" + bld_key.getText().toString() + ServerUtil.addparams(mContext);
		type = 1;

		new Thread(runnable).start();
	}

	Runnable runnable = new Runnable() {
		public void run() {
			String is_work_version = SysPreference.getInstance(mContext)
					.isWorkTestModel();
			String return_data_ = ServerUtil.executeGet(param_, is_work_version);
			// 在完成后返回消息
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// 从Bundle中获取数据
			String return_data_ = msg.getData().getString("value");

			switch (type) {
			case 0:
				MessageUtil.showToast(return_data_, mContext);
				// Type 0 follows a bld_check. The list is reloaded with an empty state and the
				// current key so the toggled row shows the server's state.
				refreshblddata("");
				break;
			case 1:
				showMoreBldInfo(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
				break; 
			case 8:
				MessageUtil.showToast(return_data_, mContext);
				break;
			default:
				break;
			}
		}
	};

	private List<Map<String, String>> list = null;

	private void showMoreBldInfo(String dataString) {
		try {
			// Old rows are removed before list is replaced, so the index-based ids of the new rows
			// point into the new list.
			bld_list.removeAllViews();
			list = JsonHelper.toMapList(dataString);
			for (int index = 0; index < list.size(); index++) {
				final Map<String, String> mydatamap = list.get(index);
				View view = View.inflate(mContext,R.layout.m_view_bld_page_item,null);
				view.setId(index + 4000);

				TextView ch_name = (TextView) view.findViewById(R.id.ch_name);
				TextView pkb_task_user = (TextView) view.findViewById(R.id.pkb_task_user);
				ToggleButton pz_bld_state = (ToggleButton) view.findViewById(R.id.pz_bld_state);
				ToggleButton pz_kd_openstate = (ToggleButton) view.findViewById(R.id.pz_kd_openstate);
				TextView phone = (TextView) view.findViewById(R.id.phone);
				TextView pkb_server_mobile = (TextView) view.findViewById(R.id.pkb_server_mobile);
				TextView pkb_work_address = (TextView) view.findViewById(R.id.pkb_work_address);
				TextView pkb_active_starttime = (TextView) view.findViewById(R.id.pkb_active_starttime);
				TextView pkb_active_endtime = (TextView) view.findViewById(R.id.pkb_active_endtime);
				TextView pkb_money_per_month = (TextView) view.findViewById(R.id.pkb_money_per_month);
				TextView pkb_money_per_sms = (TextView) view.findViewById(R.id.pkb_money_per_sms);

				ch_name.setText("便利店：" + mydatamap.get("ch_name"));
				pkb_task_user.setText("业务员：" + mydatamap.get("pkb_task_user"));
				
				String html = "";
				// Only "0" and "1" are handled; any other value leaves the label empty and the
				// toggle at its layout default.
				if("0".equals(mydatamap.get("pz_bld_state"))){
					html += "<font color=\"#ff0000\">待审核</font>";
					pz_bld_state.setChecked(false);
				}
				else if("1".equals(mydatamap.get("pz_bld_state"))){
					html += "使用中";
					pz_bld_state.setChecked(true);
				}
				// Html.fromHtml turns the font tag into red text, so the pending state stands out.
				pz_bld_state.setText(Html.fromHtml(html));
				
				html = "";
				if("0".equals(mydatamap.get("pz_kd_openstate"))){
					html += "<font color=\"#ff0000\">快递员</font>";
					pz_kd_openstate.setChecked(false);
				}
				else if("1".equals(mydatamap.get("pz_kd_openstate"))){
					html += "<font color=\"#ff0000\">便利店</font>";
					pz_kd_openstate.setChecked(true);
				}
				pz_kd_openstate.setText(Html.fromHtml(html));
				
				phone.setText("负责电话：" + mydatamap.get("phone"));
				// The id is index+100 and the listener subtracts 100 to find its row. For example,
				// the third row (index 2) gets id 102 and dials the phone of list.get(2).
				phone.setId(index+100);
				phone.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// ACTION_CALL places the call directly, which Android allows only with the
						// CALL_PHONE permission.
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+list.get(v.getId()-100).get("phone")));  
		                mContext.startActivity(i); 
					}
				});
				pkb_server_mobile.setText("业务电话：" + mydatamap.get("pkb_server_mobile"));
				pkb_server_mobile.setId(index+200);
				pkb_server_mobile.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+list.get(v.getId()-200).get("pkb_server_mobile")));  
		                mContext.startActivity(i); 
					}
				});
				pkb_work_address.setText("地址：" + mydatamap.get("pkb_work_address"));
				pkb_active_starttime.setText("有效开始时间：" + mydatamap.get("pkb_active_starttime"));
				pkb_active_endtime.setText("有效结束时间：" + mydatamap.get("pkb_active_endtime"));
				pkb_money_per_month.setText("月租单价(元)：" + mydatamap.get("pkb_money_per_month"));
				pkb_money_per_sms.setText("短信单价（元）：" + mydatamap.get("pkb_money_per_sms"));

				// The listener is attached only after setChecked above, so filling the row sends
				// no do_check_bld request. A user toggle on the row with index 1 (id 2001) sends
				// that row's id.
				pz_bld_state.setId(index+2000);
				pz_bld_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						bld_check(list.get(buttonView.getId()-2000).get("id"),isChecked);
					}
				});
				pz_kd_openstate.setId(index+3000);
				pz_kd_openstate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
				
				Button btn_money = (Button)view.findViewById(R.id.btn_money);
				// Uses offset 3000 and passes the row's pkb_uiid, which BldMoneyPageActivity reads
				// as its department id.
				btn_money.setId(index+3000);
				btn_money.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent=new Intent(BldPageActivity.this,BldMoneyPageActivity.class);  
	                    Bundle bundle=new Bundle(); 
	                    bundle.putString("pkb_uiid", list.get(v.getId()-3000).get("pkb_uiid"));
	                    intent.putExtras(bundle);
	                    startActivityForResult(intent, 1);
	                    //startActivityForResult是可返回数据给上一个Activity  
					}
				});

				bld_list.addView(view);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the new approval state as 1 or 0 for the department id. Type 0 makes handler show the
	 * reply as a toast and reload the list.
	 */
	private void bld_check(String id,boolean isChecked) {
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA"
				+ "&method=do_check_bld" + "&id=" + id
				+ "&isChecked=" + (isChecked?"1":"0") + ServerUtil.addparams(mContext);
		type = 0;

		new Thread(runnable).start();
	}
}

/*
 * Shows one department's billing figures and sends a top-up of monthly time or SMS count to the
 * server. onCreate reads the department id from the "pkb_uiid" extra and loads the current values.
 * The button sends those values back with the typed amounts. Each request sets param_ and type,
 * then starts runnable on a new thread. runnable runs the GET and hands the reply to handler,
 * which picks its branch by type; because type is read only when the reply arrives, the branch
 * follows whichever request set it last.
 */
package com.pz.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BldMoneyPageActivity extends Activity {

	private Context mContext;

	private int type = 0;
	private String param_ = "";

	

	private TextView sbd_ref_uiid = null;
	private TextView sbu_ref_uiid = null;
	private TextView pkf_money_per_month = null;
	private EditText pkf_month_money = null; 
	private TextView pkf_before_date = null;
	private EditText pkf_add_day = null;
	private TextView pkf_after_date = null;
	private TextView pkf_money_per_sms = null;
	private TextView pkf_before_count = null;
	private EditText pkf_sms_money = null;
	private EditText pkf_sms_count = null;
	private TextView pkf_after_count = null;

	private Button btn_add_money = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.m_view_bld_money);

		sbd_ref_uiid = (TextView) findViewById(R.id.sbd_ref_uiid);
		sbu_ref_uiid = (TextView) findViewById(R.id.sbu_ref_uiid);
		pkf_money_per_month = (TextView) findViewById(R.id.pkf_money_per_month);
		pkf_month_money = (EditText) findViewById(R.id.pkf_month_money);
		pkf_before_date = (TextView) findViewById(R.id.pkf_before_date);
		pkf_add_day = (EditText) findViewById(R.id.pkf_add_day);
		pkf_after_date = (TextView) findViewById(R.id.pkf_after_date);
		pkf_money_per_sms = (TextView) findViewById(R.id.pkf_money_per_sms);
		pkf_before_count = (TextView) findViewById(R.id.pkf_before_count);
		pkf_sms_money = (EditText) findViewById(R.id.pkf_sms_money);
		pkf_sms_count = (EditText) findViewById(R.id.pkf_sms_count);
		pkf_after_count = (TextView) findViewById(R.id.pkf_after_count);

		btn_add_money = (Button) findViewById(R.id.btn_add_money);
        
		btn_add_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the request so a second tap cannot send another doAddMoney while
				// one is pending; handler re-enables it when the type 0 reply arrives.
				btn_add_money.setEnabled(false);
				addmoney();
			}
		});

		// Kept in a field because both the first load and the reload after each top-up query this
		// same department.
		currentsbd_ref_uiid = getIntent().getStringExtra("pkb_uiid");
		refreshblddata(currentsbd_ref_uiid);
	}

	/**
	 * Loads one department by id and marks the reply as type 1, so handler copies its values into
	 * the before fields.
	 */
	private void refreshblddata(String id) {
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA"
				+ "&method=findOneDeptForClient" + "&id=" + id
				+ ServerUtil.addparams(mContext);
		type = 1;

		new Thread(runnable).start();
	}

	/**
	 * Set once in onCreate and reused by refreshblddata and addmoney.
	 */
	String currentsbd_ref_uiid = "";

	/**
	 * Sends the typed values and also the displayed before/after values. Field text goes into the
	 * query URL-encoded, so a space, an '&' or a date with a time stays one value.
	 */
	private void addmoney() {
		// The key pkf_sms_add_count carries the pkf_sms_count box. currentsbd_ref_uiid is appended
		// as it stands, while every other value goes through ServerUtil.encodeParam.
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA"
				+ "&method=doAddMoney"
				+ "&currentsbd_ref_uiid=" + currentsbd_ref_uiid
				+ "&sbu_ref_uiid=" + ServerUtil.encodeParam(sbu_ref_uiid.getText().toString())
				+ "&pkf_money_per_month=" + ServerUtil.encodeParam(pkf_money_per_month.getText().toString())
				+ "&pkf_month_money=" + ServerUtil.encodeParam(pkf_month_money.getText().toString())
				+ "&pkf_before_date=" + ServerUtil.encodeParam(pkf_before_date.getText().toString())
				+ "&pkf_add_day=" + ServerUtil.encodeParam(pkf_add_day.getText().toString()) 
				+ "&pkf_after_date=" + ServerUtil.encodeParam(pkf_after_date.getText().toString()) 
				+ "&pkf_money_per_sms=" + ServerUtil.encodeParam(pkf_money_per_sms.getText().toString())
				+ "&pkf_before_count=" + ServerUtil.encodeParam(pkf_before_count.getText().toString()) 
				+ "&pkf_sms_money=" + ServerUtil.encodeParam(pkf_sms_money.getText().toString()) 
				+ "&pkf_sms_add_count=" + ServerUtil.encodeParam(pkf_sms_count.getText().toString())
				+ "&pkf_after_count=" + ServerUtil.encodeParam(pkf_after_count.getText().toString())
				+ ServerUtil.addparams(mContext);
		// Type 0 makes handler show the reply as a toast, re-enable the button and reload the
		// department.
		type = 0;

		new Thread(runnable).start();
	}

	/**
	 * Reads param_ only when the thread runs, so param_ must be set before start() is called.
	 */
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
			// handler was built with the activity on the main thread, so handleMessage runs there
			// and may touch views.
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
				btn_add_money.setEnabled(true);
				// Reloads the department so the shown before date and count come from the server
				// again after the top-up.
				refreshblddata(currentsbd_ref_uiid);
				break;
			case 1:
				try {
					List<Map<String, String>> list = JsonHelper
							.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
					// Fields are filled only when the reply holds exactly one row. An empty or
					// longer list, or JSON that fails to parse, leaves the previous values on
					// screen.
					if (list.size() == 1) {
						Map<String, String> mydatamap = list.get(0);

						// Server keys differ from view names: the before date shows
						// pkb_active_endtime and the before count shows pkb_sms_acount, and
						// addmoney sends both back as pkf_before_date and pkf_before_count.
						sbd_ref_uiid.setText(mydatamap.get("ch_name")); 
						sbu_ref_uiid.setText(mydatamap.get("pkb_task_user")); 
						pkf_money_per_month.setText(mydatamap.get("pkb_money_per_month")); 
						pkf_before_date.setText(mydatamap.get("pkb_active_endtime")); 
						pkf_money_per_sms.setText(mydatamap.get("pkb_money_per_sms")); 
						pkf_before_count.setText(mydatamap.get("pkb_sms_acount")); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break; 
			case 8:
				MessageUtil.showToast(return_data_, mContext);
				break;
			default:
				break;
			}
		}
	};

}

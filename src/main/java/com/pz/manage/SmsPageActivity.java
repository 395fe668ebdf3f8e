/*
 * Lists SMS templates fetched from the server and lets the user delete or approve each one. Every
 * request takes the same path: a method writes the query into param_ and a reply code into type,
 * then starts a new thread running runnable. That thread performs the GET and posts the reply text
 * to handler on the main thread. handler chooses its action by reading type at that moment: code 1
 * rebuilds kd_sms_list from the JSON rows, and code 0 shows a toast and fetches the list again.
 * Row buttons find their row in list through their view id minus a fixed offset.
 */
package com.pz.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.check.KdCheckActivity;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmsPageActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private RadioGroup group;
	private EditText sms_key;
	/***************************************************************************
	 * 连接中心服务器
	 **************************************************************************/

	private int type = 7;
	/**
	 * Holds the query string for the next request. runnable reads it only when its thread runs, so
	 * it must be assigned before the thread starts.
	 */
	private String param_ = "";
	LinearLayout kd_sms_list = null;

	/**
	 * A fresh thread runs this for each request. The reply is put under the key "value" so that
	 * view work happens in handler, which was created together with the activity on the main
	 * thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Branches on the current value of the type field rather than on anything carried in the
	 * message, so the branch follows whichever request set type most recently.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			switch (type) {
			// Delete and approve both use type 0: the server reply is shown as a toast, then the
			// pending list, the one this screen shows, is fetched again.
			case 0:
				MessageUtil.showToast(return_data_, mContext);
				refreshsmsdata("待审核");
				break;
			case 1:
				showAllSmsInfo(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
				break;
			case 8:
				MessageUtil.showToast(return_data_, mContext);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.m_view_sms_template);
		kd_sms_list = (LinearLayout) findViewById(R.id.kd_sms_list);
		sms_key = (EditText) this.findViewById(R.id.sms_key);
		group = (RadioGroup) this.findViewById(R.id.radioGroup1);
		// The checked button's label is passed as the state, so only a button whose text is
		// exactly "待审核" starts a fetch.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton r = (RadioButton) findViewById(checkedId);
				refreshsmsdata(r.getText().toString());
			}
		});
		findViewById(R.id.btn_sms_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshsmsdata("待审核");
					}
				});
		// The pending list is loaded once as the screen opens, filtered by whatever text sms_key
		// holds at that point.
		refreshsmsdata("待审核");
	}

	/**
	 * Only the state "待审核" builds a query and starts a fetch; any other value just shows a toast.
	 * The search button searches the pending templates by sms_key.
	 */
	private void refreshsmsdata(String pkm_state) {
		if ("待审核".equals(pkm_state)) {
			// The key typed in sms_key goes through ServerUtil.encodeParam, while pkm_state is
			// appended as it is.
			this.param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=findSmsForClient&pkm_state="
					+ pkm_state
					+ "&sms_key="
					+ ServerUtil.encodeParam(sms_key.getText().toString())
					+ ServerUtil.addparams(mContext);
			// Set before the thread starts so that handler routes the reply to showAllSmsInfo.
			this.type = 1;
			new Thread(runnable).start();
		} else {
			Toast.makeText(mContext, "数据量太大，请通过管理平台查看！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts empty rather than null, so the loop below still runs safely when the first parse
	 * fails. The row buttons index into this list, so it must match the rows currently drawn.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private void showAllSmsInfo(String smsdata) {
		// The old rows are removed before parsing, so every reply clears the screen and draws it
		// again.
		kd_sms_list.removeAllViews();
		try {
			list = JsonHelper.toMapList(smsdata);
		} catch (JSONException e1) {
			// On a parse error the previous list (empty before the first reply) is kept and
			// redrawn.
			e1.printStackTrace();
		}

		for (int index = 0; index < list.size(); index++) {
			Map<String, String> mydatamap = list.get(index);
			View view = View.inflate(mContext,
					R.layout.m_view_sms_template_item, null);
			// Row views get ids 4000 + index; three rows get 4000, 4001 and 4002.
			view.setId(4000 + index);

			TextView name = (TextView) view.findViewById(R.id.name);
			TextView pkm_apply_time = (TextView) view
					.findViewById(R.id.pkm_apply_time);
			TextView pkm_state = (TextView) view.findViewById(R.id.pkm_state);
			TextView ch_name = (TextView) view.findViewById(R.id.ch_name);
			TextView phone = (TextView) view.findViewById(R.id.phone);
			TextView pkm_content = (TextView) view
					.findViewById(R.id.pkm_content);

			name.setText("提交人："+mydatamap.get("name"));
			pkm_apply_time.setText("提交时间："+mydatamap.get("pkm_apply_time"));
			String html = "";
			if ("0".equals(mydatamap.get("pkm_state"))) {
				html += "<font color=\"#ff0000\">状态：草稿</font>";
			} else if ("1".equals(mydatamap.get("pkm_state"))) {
				html += "<font color=\"#ff0000\">状态：待审核</font>";
			} else if ("2".equals(mydatamap.get("pkm_state"))) {
				html += "状态：正常";
			}

			pkm_state.setText(Html.fromHtml(html));

			ch_name.setText("便利店："+mydatamap.get("ch_name"));
			phone.setText("联系电话："+mydatamap.get("phone"));
			pkm_content.setText(mydatamap.get("pkm_content"));

			Button sms_delete = (Button) view.findViewById(R.id.sms_delete);
			// Both action buttons are hidden when sbd_ref_uiid is missing, empty or the literal
			// text "null". They still get an id and a listener.
			if (mydatamap.get("sbd_ref_uiid") == null
					|| "".equals(mydatamap.get("sbd_ref_uiid"))
					|| "null".equals(mydatamap.get("sbd_ref_uiid")))
				sms_delete.setVisibility(View.GONE);

			// the button id carries the list index, offset by 2000
			sms_delete.setId(2000 + index);
			sms_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row with index 2 has a delete button with id 2002; 2002 - 2000 = 2
					// selects list.get(2), and that row's pkm_uiid is sent.
					sms_delete(list.get(v.getId() - 2000).get("pkm_uiid"));
				}
			});

			Button sms_check_ok = (Button) view.findViewById(R.id.sms_check_ok);
			if (mydatamap.get("sbd_ref_uiid") == null
					|| "".equals(mydatamap.get("sbd_ref_uiid"))
					|| "null".equals(mydatamap.get("sbd_ref_uiid")))
				sms_check_ok.setVisibility(View.GONE);

			// the button id carries the list index, offset by 3000
			sms_check_ok.setId(3000 + index);
			sms_check_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same lookup as delete: the approve button of row 1 has id 3001, which gives
					// list.get(1).
					sms_check_ok(list.get(v.getId() - 3000).get("pkm_uiid"));
				}
			});

			kd_sms_list.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Opens KdCheckActivity only when the clicked view has the id btn_bld_manage and this
		// activity is registered as that view's listener.
		if (v.getId() == R.id.btn_bld_manage) {
			Intent intent = new Intent(this, KdCheckActivity.class);
			startActivity(intent);
		}
	}

	private void sms_delete(String uiid) {
		// Code 0 makes handler show the server reply as a toast and then reload the pending list.
		this.param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=doSmsdeleteForClient&pkm_uiid="
				+ uiid + ServerUtil.addparams(mContext);
		this.type = 0;
		new Thread(runnable).start();
	}

	private void sms_check_ok(String uiid) {
		// Sends the approve request for one template and reuses code 0, so the reply is handled
		// exactly like a delete.
		this.param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=doSmsCheckOverForClient&pkm_uiid="
				+ uiid + ServerUtil.addparams(mContext);
		this.type = 0;
		new Thread(runnable).start();
	}
}

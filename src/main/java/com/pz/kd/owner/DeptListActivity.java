/*
 * Requests run on new threads and post their replies to a handler bound to the main thread, which
 * updates the views. The reply kind travels in msg.what and is copied when the runnable is built,
 * so a later request that changes the type field cannot reroute an earlier reply. Kind 1 rebuilds
 * the store rows and kind 2 builds a pick list. Kind 0 is a leave or join action whose success
 * triggers a fresh kind 1 fetch. Leave buttons are tied back to the parsed list by view ids offset
 * from the row index.
 */
package com.pz.kd.owner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * Lists the stores the user is linked to and lets the user leave one, register a new one, or apply
 * to join one. Each request takes its type and parameters when it starts, and the handler
 * dispatches on the type that comes back with the reply.
 */
public class DeptListActivity extends Activity {
	private String param_;
	/**
	 * Set just before each request; only the copy taken by runnable() decides how the reply is
	 * routed.
	 */
	private int type = 0;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_user_bldlist);
		findViewById(R.id.modify_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_register_newbld).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DeptListActivity.this,
								RegisterNewBldActivity.class);
						startActivityForResult(intent, 1);
					}
				});
		findViewById(R.id.btn_select_bld).setOnClickListener(
				new BldListListener());
		// The container is looked up before the first refresh, so it exists when the first reply
		// is shown.
		user_bld_list = (LinearLayout) findViewById(R.id.user_bld_list);
		refreshUserBldList();
	}

	private void refreshUserBldList() {
		type = 1;
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=findKdAllDepts1ForClient"
				+ ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}

	LinearLayout user_bld_list = null;

	Runnable runnable() {
		// These locals shadow the fields and fix the type and parameters of this request at the
		// moment the Runnable is built.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			msg.what = type;
			handler.sendMessage(msg);
		}
	};
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (msg.what) {
			// The list is fetched again only when the action reply reports success.
			case 0:
				if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
					refreshUserBldList();
				}
				break;
			case 1:
				showMoreMessageInfo(MessageUtil.noShowToastAndReturnData(
						return_data_, mContext));
				break;
			case 2:
				openBldSelectDialog(return_data_);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request code 1 is the register-new-store screen; the list is fetched again on return
	 * whatever the result code, including a cancel.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1:
				refreshUserBldList();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the rows parsed by the last list reply. The leave buttons index into it, and it is
	 * replaced together with the rows it describes.
	 */
	private List<Map<String, String>> list = null;

	private void showMoreMessageInfo(String dataString) {
		try {
			// Clearing first makes each reply fully replace the shown rows instead of appending to
			// them.
			user_bld_list.removeAllViews();
			list = JsonHelper.toMapList(dataString);
			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap = list.get(index);
				View view = View.inflate(mContext,
						R.layout.activity_user_blditem, null);
				view.setId(3000 + index);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView create_date = (TextView) view
						.findViewById(R.id.create_date);
				TextView phone = (TextView) view.findViewById(R.id.phone);
				TextView dutyman = (TextView) view.findViewById(R.id.dutyman);
				TextView ifdel = (TextView) view.findViewById(R.id.ifdel);
				name.setText(mydatamap.get("ch_name"));
				create_date.setText(mydatamap.get("create_date"));
				phone.setText(mydatamap.get("phone"));
				dutyman.setText(mydatamap.get("dutyman"));
				String html = "";
				// A "pz_bld_state" of "0" shows a red pending label and "1" a plain normal label;
				// any other value, including a missing key, shows a red abnormal label.
				if ("0".equals(mydatamap.get("pz_bld_state"))) {
					html += "<font color=\"#ff0000\">待审核</font>";
				} else if ("1".equals(mydatamap.get("pz_bld_state"))) {
					html += "正常";
				} else {
					html += "<font color=\"#ff0000\">异常</font>";
				}
				ifdel.setText(Html.fromHtml(html));
				Button btn_out_bld = (Button) view
						.findViewById(R.id.btn_out_bld);
				// The id is 2000 plus the row index, so the listener can recover the row: the
				// third row gets 2002, and a tap reads list.get(2002 - 2000), which is index 2,
				// and sends its "id".
				btn_out_bld.setId(2000 + index);
				btn_out_bld.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						do_out_bld(list.get(v.getId() - 2000).get("id"));
					}
				});
				// Delete and edit stay visible only when "sdru_roles" is exactly "3"; otherwise
				// both are hidden.
				if (!"3".equals(mydatamap.get("sdru_roles"))) {
					view.findViewById(R.id.btn_delete_bld)
							.setVisibility(View.GONE);
					view.findViewById(R.id.btn_edit_bld).setVisibility(
							View.GONE);
				}
				user_bld_list.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void do_out_bld(String bld_uiid) {
		// Leaving a store is a kind 0 action that passes the row's "id" as bld_uiid.
		type = 0;
		param_ = "&class=com.pz.sys_dept_rel_user.SysDeptRelUserAction&method=do_out_bld&bld_uiid="
				+ bld_uiid + ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}

	class BldListListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			type = 2;
			// This request appends only class and method, without the ServerUtil.addparams suffix
			// that the other requests carry, and its reply is routed as kind 2.
			param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=findKdAllDeptForClient";
			new Thread(runnable()).start();
		}
	}

	private String[] blddname = new String[] {};
	private String[] bldid = new String[] {};
	private String currentbldid = "-1";

	private void openBldSelectDialog(String return_data_) {
		try {
			// This local list shadows the field, so opening the dialog leaves the rows the leave
			// buttons point to unchanged.
			List<Map<String, String>> list = JsonHelper
					.toMapList(MessageUtil.noShowToastAndReturnData(
							return_data_, mContext));
			List<String> dataList = new ArrayList<String>();
			List<String> dataidList = new ArrayList<String>();
			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap = list.get(index);
				dataList.add(mydatamap.get("ch_name"));
				dataidList.add(mydatamap.get("id"));
			}
			// Names and ids stay aligned by index because both lists are built from the same loop.
			blddname = dataList.toArray(new String[0]);
			bldid = dataidList.toArray(new String[0]);
			new AlertDialog.Builder(DeptListActivity.this)
					.setTitle("选择加入便利店")
					.setItems(blddname, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped position in blddname, and the same position in
							// bldid gives its id: tapping the second name gives which 1 and
							// bldid[1].
							currentbldid = bldid[which];
							addBld(currentbldid);
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加入便利店
	 * 
	 * @param currentbldid
	 */
	private void addBld(String currentbldid) {
		// Kind 0 sends the reply through the success toast, and the store list is fetched again
		// only on success.
		type = 0;
		param_ = "&class=com.pz.sys_dept_rel_user.SysDeptRelUserAction&method=applyInBld&currentbldid="
				+ currentbldid + ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}
}

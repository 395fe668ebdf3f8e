/*
 * Shows the member list returned by the server's findBldUserListForClient call and lets the user
 * dial, enable or disable, remove and add members. Each request method sets the shared type and
 * param_ fields and then starts a thread from runnable(). runnable() snapshots those fields, calls
 * ServerUtil.executeGet off the main thread and posts the reply to handler with type as the
 * message code. The handler routes code 1 to building member rows, code 2 to building search rows
 * in the add dialog, and code 0 to an action result that reloads the member list when it succeeds.
 */
package com.pz.kd.owner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalrera.BaseActivity;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UserListActivity extends BaseActivity {
	private Context mContext;
	private int type = 0;
	LinearLayout user_list = null;
	private String param_;
	/**
	 * Copies type and param_ into locals before the thread starts, so a request started later
	 * cannot change this request's URL or reply code; the reply text travels in the message bundle
	 * under "value".
	 */
	Runnable runnable() {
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
	/**
	 * Created as a field initializer while the activity is constructed, so it is bound to the main
	 * thread's looper and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			// The reply carries the type of its own request, taken with param_ when the request
			// started, so a later request does not change how a pending reply is handled.
			switch (msg.what) {
			case 0:
				// Code 0 covers every write action (enable toggle, remove, add);
				// showToastReturnSucess shows the server's result, and only a success reloads the
				// list so rows match the server state.
				if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
					refreshBldUserList();
				}
				break;
			case 1:
				showMoreMessageInfo(MessageUtil.noShowToastAndReturnData(
						return_data_, mContext));
				break;
			case 2:
				showMoreUserInfo(MessageUtil.noShowToastAndReturnData(
						return_data_, mContext));
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 基类
		mContext = this;
		this.setContentView(R.layout.nsdk_layout_rg_exitdialog_text);
		findViewById(com.fenrevio.xiaoshiqy.R.id.modify_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_add_user_to_bld).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openbingdialog();
					}
				});
		user_list = (LinearLayout) findViewById(com.fenrevio.xiaoshiqy.R.id.user_list);
		refreshBldUserList();
	}

	/**
	 * Member list request; its reply, code 1, rebuilds the rows in showMoreMessageInfo.
	 */
	private void refreshBldUserList() {
		type = 1;
		param_ = "&class=com.pz.sys_dept_rel_user.SysDeptRelUserAction&method=findBldUserListForClient"
				+ ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}

	/**
	 * Read by the row listeners at click time, so a click indexes the list that built the current
	 * rows.
	 */
	private List<Map<String, String>> bld_user_list = null;

	private void showMoreMessageInfo(String dataString) {
		try {
			// Runs before parsing, so if the JSON is bad the container is left empty rather than
			// showing stale rows.
			user_list.removeAllViews();
			bld_user_list = JsonHelper.toMapList(dataString);
			for (int index = 0; index < bld_user_list.size(); index++) {
				Map<String, String> mydatamap = bld_user_list.get(index);
				View view = View.inflate(mContext,
						R.layout.nsdk_layout_rg_bubble_view, null);
				// Each widget kind gets its own id offset (1000 state toggle, 2000 remove, 3000
				// row, 4000 phone, 5000 role toggle, 6000 reset) so a listener can recover its row
				// index by subtracting it.
				view.setId(index + 3000);
				TextView name = (TextView) view.findViewById(com.fenrevio.xiaoshiqy.R.id.name);
				TextView create_date = (TextView) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.create_date);
				TextView phone = (TextView) view.findViewById(com.fenrevio.xiaoshiqy.R.id.phone);
				TextView sdru_state = (TextView) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.sdru_state);
				TextView sdru_roles = (TextView) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.sdru_roles);
				name.setText(mydatamap.get("name"));
				create_date.setText(mydatamap.get("create_date"));
				phone.setText(mydatamap.get("mobile"));
				phone.setId(index + 4000);
				phone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For example, the phone view of row 2 has id 4002; 4002 − 4000 = 2
						// selects bld_user_list.get(2) and dials its "mobile" value.
						Intent i = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ bld_user_list.get(v.getId() - 4000)
												.get("mobile")));
						mContext.startActivity(i);
					}
				});

				String html = "";
				// sdru_state "0" shows red pending-review text, "1" shows plain in-use text, and
				// any other value, including a missing one, shows red other-status text.
				if ("0".equals(mydatamap.get("sdru_state"))) {
					html += "<font color=\"#ff0000\">待审核</font>";
				} else if ("1".equals(mydatamap.get("sdru_state"))) {
					html += "正常使用中";
				} else {
					html += "<font color=\"#ff0000\">其他状态</font>";
				}
				sdru_state.setText(Html.fromHtml(html));
				// Role codes "3", "1" and "0" map to founder, admin and salesman labels; any other
				// code leaves the label empty.
				sdru_roles.setText("3".equals(mydatamap.get("sdru_roles")) ? "创始人"
						: "1".equals(mydatamap.get("sdru_roles")) ? "管理员"
								: "0".equals(mydatamap.get("sdru_roles")) ? "业务员"
										: "");
				// For role "3" these two areas keep the visibility given in the layout; every
				// other role shows them.
				if (!"3".equals(mydatamap.get("sdru_roles"))) {
					view.findViewById(com.fenrevio.xiaoshiqy.R.id.editlayout).setVisibility(
							View.VISIBLE);
					view.findViewById(com.fenrevio.xiaoshiqy.R.id.bldsetrole).setVisibility(
							View.VISIBLE);
				}
				
				ToggleButton toggleButton2 = (ToggleButton) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.toggleButton2);
				toggleButton2.setId(index + 1000);
				// The checked state is set before the listener is attached, so filling the row
				// does not send a request.
				if ("1".equals(mydatamap.get("sdru_state"))) {
					toggleButton2.setChecked(true);
				} else {
					toggleButton2.setChecked(false);
				}
				toggleButton2
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Sends the row's "id" with the new state; the reply arrives as
								// code 0 and reloads the whole list.
								do_in_bld(
										bld_user_list.get(buttonView.getId()
												- 1000).get("id"), isChecked);
							}
						});
				Button btn_out_bld = (Button) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.btn_out_bld);
				btn_out_bld.setId(index + 2000);
				btn_out_bld.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						do_out_bld(bld_user_list.get(v.getId() - 2000).get("id"));
					}
				});
				
				Button btn_reset_bld = (Button) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.btn_reset_bld);
				btn_reset_bld.setId(index + 6000);
				btn_reset_bld.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
				ToggleButton toggleButton1 = (ToggleButton) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.toggleButton11);
				toggleButton1.setId(index + 5000);
				// Roles other than "1" and "0" leave the toggle in its inflated state.
				if ("1".equals(mydatamap.get("sdru_roles"))) {
					toggleButton1.setChecked(true);
				} else if ("0".equals(mydatamap.get("sdru_roles"))) {
					toggleButton1.setChecked(false);
				}
				toggleButton1
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
							}
						});

				user_list.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * isChecked is sent as "1" or "0".
	 */
	private void do_in_bld(String uiid, boolean isChecked) {
		type = 0;
		param_ = "&class=com.pz.sys_dept_rel_user.SysDeptRelUserAction&method=do_in_bld&user_uiid="
				+ uiid
				+ "&isChecked="
				+ (isChecked ? "1" : "0")
				+ ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}
	private void do_out_bld(String uiid) {
		type = 0;
		param_ = "&class=com.pz.sys_dept_rel_user.SysDeptRelUserAction&method=do_out_bld&user_uiid="
				+ uiid + ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}
	/**
	 * Set afresh each time the add dialog opens; the search handler fills userlist from the latest
	 * dialog.
	 */
	private LinearLayout userlist = null;
	private List<Map<String, String>> search_user_list = null;
	private View layout = null;
	private EditText et_user_search_key = null;
	/**
	 * The positive button rejects the add only while no search reply has arrived yet; after that,
	 * do_in_bld decides from the checked rows.
	 */
	private void openbingdialog() {
		LayoutInflater inflater = getLayoutInflater();
		layout = inflater.inflate(R.layout.nsdk_layout_rg_hud_view,
				(ViewGroup) findViewById(com.fenrevio.xiaoshiqy.R.id.dialog));
		et_user_search_key = (EditText) layout
				.findViewById(com.fenrevio.xiaoshiqy.R.id.et_user_search_key);
		layout.findViewById(com.fenrevio.xiaoshiqy.R.id.btn_user_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshSearchUserList(et_user_search_key.getText()
								.toString());
					}
				});
		userlist = (LinearLayout) layout.findViewById(com.fenrevio.xiaoshiqy.R.id.userlist);
		new AlertDialog.Builder(mContext)
				.setTitle("添加用户")
				.setView(layout)
				.setPositiveButton("添加",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (search_user_list == null) {
									showToastText("请先选择用户！");
								} else {
									do_in_bld();
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * type and param_ are assigned even when the key is empty and no request starts, which is
	 * harmless because runnable() snapshots them only when a thread is created.
	 */
	private void refreshSearchUserList(String user_search_key) {
		param_ = "&class=com.pz.kd.user.UserAction&method=SearchUserListForClient&user_search_key="
				+ ServerUtil.encodeParam(user_search_key) + ServerUtil.addparams(mContext);
		type = 2;
		// Skips empty, null and literal "null" keys, so clicking search with an empty field leaves
		// the current results in place.
		if (!"".equals(user_search_key) && user_search_key != null
				&& !"null".equals(user_search_key)) {
			new Thread(runnable()).start();
		}
	}

	/**
	 * Maps a user id to "true" while its checkbox is checked. It is never cleared, so selections
	 * survive new searches and reopened dialogs, but only ids in the current search_user_list are
	 * sent.
	 */
	private HashMap<String, String> currentSelectHashMap = new HashMap<String, String>();

	/**
	 * Walks the current search results in order and appends the ids of checked rows to
	 * adduserString. If none are checked, it shows a toast and sends nothing; otherwise the reply
	 * arrives as code 0.
	 */
	private void do_in_bld() {
		String adduserString = "";
		for (int i = 0; i < search_user_list.size(); i++) {
			Map<String, String> mydatamap = search_user_list.get(i);
			// Matches the string "true" because the checkbox listener stores isChecked + "".
			if ("true".equals(currentSelectHashMap.get(mydatamap.get("id")))) {
				adduserString += mydatamap.get("id");
			}
		}
		if (!"".equals(adduserString)) {
			type = 0;
			param_ = "&class=com.pz.sys_dept_rel_user.SysDeptRelUserAction&method=addUserIntoBld&user_uiid="
					+ adduserString + ServerUtil.addparams(mContext);
			new Thread(runnable()).start();
		} else {
			Toast.makeText(mContext, "未选择用户或输入条件以后请先点击搜索", Toast.LENGTH_SHORT).show();
		}
	}

	private void showMoreUserInfo(String dataString) {
		try {
			// Like the member list, the container is cleared before parsing, and a bad reply
			// leaves it empty.
			userlist.removeAllViews();
			search_user_list = JsonHelper.toMapList(dataString);
			for (int index = 0; index < search_user_list.size(); index++) {
				Map<String, String> mydatamap = search_user_list.get(index);
				View view = View.inflate(mContext,
						R.layout.nsdk_layout_rg_main_layout, null);
				view.setId(index + 3000);
				TextView name = (TextView) view.findViewById(com.fenrevio.xiaoshiqy.R.id.name);
				TextView mobile = (TextView) view.findViewById(com.fenrevio.xiaoshiqy.R.id.mobile);
				name.setText(mydatamap.get("name"));
				mobile.setText(mydatamap.get("mobile"));
				mobile.setId(index + 4000);
				mobile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ search_user_list.get(
												v.getId() - 4000).get("mobile")));
						mContext.startActivity(i);
					}
				});

				CheckBox checkBox = (CheckBox) view
						.findViewById(com.fenrevio.xiaoshiqy.R.id.chb_user_select);
				// Offset 100 lets the listener map the checkbox back to its row; for example, id
				// 103 selects search_user_list.get(3).
				checkBox.setId(index + 100);
				checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking removes the entry rather than storing "false"; either way
						// do_in_bld skips that id.
						if (isChecked) {
							currentSelectHashMap.put(
									search_user_list.get(buttonView.getId()
											- 100).get("id"), isChecked + "");
						} else {
							currentSelectHashMap.remove(search_user_list
									.get(buttonView.getId() - 100).get("id"));
						}
					}
				});
				userlist.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lists users fetched from the server. From each row the user can call that person's mobile number
 * or flip a toggle that sends a check request for the row. Requests follow one path: a method sets
 * param_ and type, starts runnable on a new thread, and handler on the main thread acts on the
 * reply according to type; code 1 rebuilds kd_user_list. Nothing is fetched at startup; the list
 * fills only after the search button or the "待审核" radio choice. Row widgets carry their row index
 * in their view ids so listeners can find their row in list.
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalrera.util.Utils;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class UserPageActivity extends Activity {

	private Context mContext;
	/***************************************************************************
	 * 连接中心服务器
	 **************************************************************************/

	private int type = 7;
	private String param_ = "";

	private EditText search_key = null;
	private RadioGroup group = null;
	LinearLayout kd_user_list = null;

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
	 * Only code 1 (list reply) and code 8 (toast) are handled here; replies under any other code
	 * are dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			switch (type) {
			case 1:
				showMoreUserInfo(MessageUtil.noShowToastAndReturnData(
						return_data_, mContext));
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
		setContentView(R.layout.m_view_user_page);
		search_key = (EditText) this.findViewById(R.id.search_key);
		group = (RadioGroup) this.findViewById(R.id.radioGroup1);
		// The checked button's label becomes the filter, so only the button whose text is "待审核"
		// leads to a query.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton r = (RadioButton) findViewById(checkedId);
				refreshblddata(r.getText().toString());
			}
		});
		findViewById(R.id.btn_search_user).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refreshblddata("待审核");
					}

				});

		kd_user_list = (LinearLayout) findViewById(R.id.kd_user_list);
	}

	private void refreshblddata(String ifauditing) {
		// Echoes the selected filter text as a toast before every query attempt; the search
		// button searches the pending users by search_key.
		Toast.makeText(mContext, ifauditing, Toast.LENGTH_SHORT).show();
		if ("待审核".equals(ifauditing)) {
			// search_key is encoded with ServerUtil.encodeParam, while the filter text is appended
			// as it is.
			this.param_ = "&class=com.pz.kd.user.UserAction&method=findUserListForClient&ifauditing="
					+ ifauditing
					+ "&search_key="
					+ ServerUtil.encodeParam(search_key.getText().toString())
					+ ServerUtil.addparams(mContext);
			this.type = 1;
			new Thread(runnable).start();
		} else {
			Toast.makeText(mContext, "数据量太大，请通过管理平台查看！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stays null until the first successful parse. The row listeners read from it, so it must
	 * match the views currently drawn.
	 */
	private List<Map<String, String>> list = null;

	private void showMoreUserInfo(String dataString) {
		try {
			// The old rows are removed before parsing, so a JSONException leaves the list area
			// empty and skips the loop.
			kd_user_list.removeAllViews();
			list = JsonHelper.toMapList(dataString);
			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap = list.get(index);
				View view = View.inflate(mContext,
						R.layout.m_view_user_page_item, null);
				// Row views get ids 3000 + index; those ids are not read anywhere in this class.
				view.setId(index + 3000);

				TextView name = (TextView) view.findViewById(R.id.name);
				TextView id = (TextView) view.findViewById(R.id.id);
				TextView create_date = (TextView) view
						.findViewById(R.id.create_date);
				ToggleButton ifauditing = (ToggleButton) view
						.findViewById(R.id.ifauditing);
				TextView mobile = (TextView) view.findViewById(R.id.mobile);
				// the view id carries the list index, offset by 100
				mobile.setId(index + 100);
				mobile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission. For the row with index 4, the mobile view has id 104, and
						// 104 - 100 selects list.get(4).
						Intent i = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ list.get(v.getId() - 100).get(
												"mobile")));

						mContext.startActivity(i);

					}
				});

				TextView ch_name = (TextView) view.findViewById(R.id.ch_name);
				TextView postsid = (TextView) view.findViewById(R.id.postsid);
				Button button1 = (Button) view.findViewById(R.id.button1);

				name.setText(mydatamap.get("name"));
				id.setText(mydatamap.get("id"));
				create_date.setText(Utils.changeDate(mydatamap.get("sbd_time")));

				// When checked the toggle shows "使用中"; when unchecked it shows "已禁用" in red,
				// rendered through Html.fromHtml.
				ifauditing.setTextOn("使用中");
				ifauditing.setTextOff(Html
						.fromHtml("<font color=\"#ff0000\">已禁用</font>"));

				// ifauditing "0" gives "未审核" with the toggle off. Any other value gives "已审核", and
				// the toggle is on only for "1"; for example, "2" shows "已审核" with the toggle off.
				if ("0".equals(mydatamap.get("ifauditing"))) {
					button1.setText("未审核");
					ifauditing.setChecked(false);
				} else {
					button1.setText("已审核");
					if ("1".equals(mydatamap.get("ifauditing"))) {
						ifauditing.setChecked(true);
					} else {
						ifauditing.setChecked(false);
					}
				}
				ifauditing.setId(index + 2000);

				// The listener is attached after setChecked, so setting the initial state sends no
				// request; only later flips call user_check.
				ifauditing
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								int viewId = buttonView.getId();
								Map<String, String> tempdatamap = list
										.get(viewId - 2000);
								String userId = tempdatamap.get("id");
								user_check(userId, isChecked);

							}
						});

				mobile.setText(mydatamap.get("mobile"));
				ch_name.setText(mydatamap.get("ch_name"));
				// postsid values "0", "1" and "2" map to their own labels; any other value,
				// including a missing key, shows "收件人".
				postsid.setText("0".equals(mydatamap.get("postsid")) ? "便利店员工"
						: "1".equals(mydatamap.get("postsid")) ? "快递员"
								: "2".equals(mydatamap.get("postsid")) ? "便利店监管公司"
										: "收件人");
				kd_user_list.addView(view);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void user_check(String id, boolean isChecked) {
		// isChecked is sent as "1" or "2", the same codes that showAllSmsInfo-style rendering here
		// reads back as toggle on ("1") or off. Turning a toggle off therefore sends isChecked=2.
		this.param_ = "&class=com.pz.kd.user.UserAction&method=do_check_user&id="
				+ id
				+ "&isChecked="
				+ (isChecked ? "1" : "2")
				+ ServerUtil.addparams(mContext);
		// Code 0 has no case in handler, so the reply to a check request is not shown.
		this.type = 0;
		new Thread(runnable).start();
	}
}

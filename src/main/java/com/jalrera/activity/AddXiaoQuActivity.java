/*
 * Lets the user type a name for a place and sends it to the server, together with the latitude,
 * longitude and address the caller passed in, then returns the new entry as the activity result.
 * Clicking OK trims the text, builds the request string in param_ and starts a thread running
 * runnable. Runnable does the blocking GET and posts the reply to handler, which reads type to
 * pick a branch. Only type 2 is acted on, so updataXiaoQuMsg sets it before the thread starts.
 */
package com.jalrera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrera.BaseActivity;
import com.jalrera.bean.XiaoQuItem;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.Map;

import org.json.JSONException;

public class AddXiaoQuActivity extends BaseActivity {

	private String lat;// 纬度
	private String lon;// 经度
	private String road;// 手机系统返回的地址

	private EditText editTextXiaoQu; // 填写的小区信息
	private Button buttonOk;

	private String xiaoQu;
	private Context mContext;

	private String param_;
	private int type = 0;

	/**
	 * Created while the activity is being built, so handleMessage runs on that thread and can
	 * dismiss the dialog and finish the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (type) {
			case 2:
				cancelLoadingDialog();
				return_data_ = MessageUtil.showToastAndReturnData(return_data_, mContext);
				// If the filtered reply is null or empty, the dialog is closed but the activity
				// stays open, so the user can press OK again.
				if (return_data_ != null && !return_data_.equals("")) {
					try {
						Map<String, String> mydatamapString = JsonHelper.toMap(return_data_);

						XiaoQuItem xiaoQuItem = new XiaoQuItem();
						xiaoQuItem.setD("");
						xiaoQuItem.setPkr_address(road);
						xiaoQuItem.setPkr_title(xiaoQu);
						// Only the id comes from the server; the title and address are the values
						// that were sent, and stateCheck is fixed at 1.
						xiaoQuItem.setPkr_uiid(mydatamapString.get("pkr_uiid"));
						xiaoQuItem.setState("");
						xiaoQuItem.setStateCheck("1");

						// The item is attached to the launching intent, so the caller reads it
						// back under the userXiaoQu key.
						Intent intent = getIntent();
						intent.putExtra("userXiaoQu", xiaoQuItem);
						setResult(RESULT_OK, intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}

		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// param_ is read when the thread runs, not when the runnable is created, so it must be
			// assigned before start.
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lat = getIntent().getStringExtra("lat");
		lon = getIntent().getStringExtra("long");
		road = getIntent().getStringExtra("road");
		mContext = this;
		setContentView(R.layout.nsdk_layout_dialog);
		findViews();
		addAction();

	}

	@Override
	public void call(int access_id, Object... values) {

	}

	@Override
	public void findViews() {
		editTextXiaoQu = ((EditText) findViewById(R.id.editTextXiaoQu));
		buttonOk = ((Button) findViewById(R.id.buttonOk));
	}

	@Override
	public void addAction() {
		buttonOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == buttonOk) {
			xiaoQu = editTextXiaoQu.getText().toString().trim();
			updataXiaoQuMsg();
		}
	}

	/**
	 * 上传当前小区信息
	 */
	public void updataXiaoQuMsg() {
		// Values are appended as given; for example lat 30.1 and title A produce &pkr_x=30.1 and
		// &pkr_title=A.
		param_ = "&class=com.pz.pz_kd_resident.PzKdResidentAction&method=sumbitRedistForClient"
				+ "&pkr_x=" + lat + "&pkr_y=" + lon + "&pkr_title=" + xiaoQu + "&pkr_address=" + road
				+ ServerUtil.addparams(mContext);

		type = 2;
		showProgressDialog();
		new Thread(runnable).start();

	}
}

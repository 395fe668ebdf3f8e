package com.pz.kd.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.KdScanActivity;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 快递入库: takes one parcel in (waybill, the customer's mobile, the company) and has the server
 * notify the customer. After a stored parcel the waybill and mobile are cleared for the next one;
 * the company stays chosen.
 */
public class KdInActivity extends Activity {

	private Context mContext;

	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String[] areas = new String[]{};
	private String[] areaid = new String[]{};
	private String currentcomidString = "";

	MediaPlayer kdExistVoice = null;

	private String param_;
	private int type = 0;// 0为入库  11快递公司

	EditText pkst_noid = null;
	EditText pkst_mobile = null;
	private TextView et_com = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_in);
		findViewById(R.id.modify_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initview();
		refreshareadata();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK) {
			pkst_noid.setText(data.getStringExtra("result"));
		}
	}

	/**
	 * Like KdInAdvanseActivity's, it reads the reply by the type of the last request sent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (type) {
			case 0:
				if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdinok);
					kdExistVoice.start();
					pkst_noid.setText("");
					pkst_mobile.setText("");
				} else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdinerror);
					kdExistVoice.start();
				}
				findViewById(R.id.btn_kd_in_save).setEnabled(true);
				break;
			case 11:
				try {
					List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
					List<String> dataList = new ArrayList<String>();
					List<String> dataidList = new ArrayList<String>();
					for (int index = 0; index < list.size(); index++) {
						dataList.add(list.get(index).get("pkc_name"));
						dataidList.add(list.get(index).get("pkc_uiid"));
					}
					areas = dataList.toArray(areas);
					areaid = dataidList.toArray(areaid);
					// A store with a single company has it chosen at once.
					if (areaid.length == 1) {
						et_com.setText(areas[0]);
						currentcomidString = areaid[0];
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void refreshareadata() {
		param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA" + "&method=findKdAllComByBLDForClient" + ServerUtil.addparams(mContext);
		type = 11;
		new Thread(runnable).start();
	}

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

	private void initview() {
		pkst_noid = (EditText) findViewById(R.id.pkst_noid);
		pkst_mobile = (EditText) findViewById(R.id.pkst_mobile);
		et_com = (TextView) findViewById(R.id.et_com);
		findViewById(R.id.btn_select_com).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(KdInActivity.this)
				.setTitle("选择快递公司")
				.setItems(areas, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_com.setText(areas[which]);
						currentcomidString = areaid[which];
						dialog.dismiss();
					}
				}).show();
			}
		});
		findViewById(R.id.btn_kd_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KdInActivity.this, KdScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		findViewById(R.id.btn_kd_in_save).setOnClickListener(new View.OnClickListener() {// 入库并通知
			public void onClick(View v) {
				String str_noid = pkst_noid.getText().toString();
				String str_mo = pkst_mobile.getText().toString().replaceAll("-", "");
				// The same conditions as KdInAdvanseActivity's: a waybill of 10 or more
				// characters, an 11-digit mobile and a chosen company.
				if (str_noid.length() >= 10 && str_mo.matches("1\\d{10}") && !"".equals(currentcomidString)) {
					param_ = "&class=com.pz.pz_kd_something.PzKdInAction" + "&method=saveKdSomethingForClient"
							+ "&pkst_noid=" + str_noid + "&pkst_mobile=" + str_mo
							+ "&pkc_ref_uiid=" + currentcomidString + ServerUtil.addparams(mContext);
					type = 0;
					new Thread(runnable).start();
					// Turned back on when the reply arrives.
					findViewById(R.id.btn_kd_in_save).setEnabled(false);
				} else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdinerror);
					kdExistVoice.start();
					Toast.makeText(mContext, "快递单号、手机号、快递公司信息不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

/*
 * Runs the main courier screen. Its buttons either open other screens, or set a scan mode in
 * `type` and launch KdScanActivity. When a scan comes back, onActivityResult sends the scanned id,
 * chosen by `type`, to a builder. The builder writes a query into `param_` and starts a thread
 * running `runnable`, which sends the query through ServerUtil.executeGet and posts the reply to
 * `handler` on the UI thread. The handler reads `type` again to choose its feedback, so both
 * fields are shared state and must be set before the thread starts. Picking a store follows the
 * same path with type 3, and the chosen store is saved to preferences and sent to the server with
 * type 0.
 */
package com.fenrevio.xiaoshiqy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.activity.SelectActivity;
import com.jalrera.activity.ShareAppActivity;
import com.jalrera.bean.AlertDialogItem;
import com.jalrera.service.LocationServer;
import com.google.zxing.WriterException;
import com.pz.kd.check.KdCheckListActivity;
import com.pz.kd.check.KdWarmListActivity;
import com.pz.kd.collectioon.KdCollectionAddActivity;
import com.pz.kd.gj.KdGJActivity;
import com.pz.kd.in.KdInActivity;
import com.pz.kd.search.SearchActivity;
import com.pz.kd.util.BitmapUtil;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.KdScanActivity;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.SelectPicPopupWindow;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;
import com.pz.manage.BldPageActivity;
import com.pz.manage.SmsPageActivity;
import com.pz.manage.SuggestPageActivity;
import com.pz.manage.UserPageActivity;
import com.pz.set.KdSetSysConfigActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MainPageActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Chooses which builder a scan result goes to and how the handler treats the next server
	 * reply; the start value 7 would only toast a reply. The handler reads it when the reply
	 * arrives, not when the request was sent.
	 */
	private int type = 7;
	/**
	 * Query string for the next request. Each builder rewrites it, and runnable reads the field
	 * when it runs, so it must be assigned before the thread is started.
	 */
	private String param_ = "";
	/**
	 * Sent as the linetype parameter by every scan builder except btn_kd_checkall; nothing in this
	 * class changes it from 1.
	 */
	private int linetype = 1;
	
	private static final int SCANNIN_FOR_SDY_CODE = 8;
	/**
	 * Request code for the scanner and also for SearchActivity, so a RESULT_OK from either one is
	 * routed by whatever value type holds at that moment.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;//调用扫码程序
	private static final int KD_USER_DEAL = 1;
	
	/**
	 * Store choices built from the last parsed store list. The field keeps its value between
	 * calls, so if a later reply fails to parse, the previous list is shown again.
	 */
	private ArrayList<AlertDialogItem> alertDialogItems;
	private Context mContext;
	
	/**
	 * Each request gets a new thread running this, so the blocking GET stays off the UI thread.
	 * The test-mode flag is read from SysPreference on every call, and the raw reply is passed on
	 * under the key value.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value",return_data_);
            msg.setData(data);
            handler.sendMessage(msg);
        } 
    };
    
    /**
     * Created on the UI thread, so handleMessage runs there and may show toasts and start
     * activities with the reply that runnable posts.
     */
    Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			
			// Scan modes 50 to 57 play an ok or error sound and then call scandata() again, so the
			// scanner reopens after every result until the user backs out. Modes 7 and 8 only
			// toast the reply, 3 opens the store picker, and 0 (set by updateDefaultDeptInfo)
			// falls to default and is ignored. The previous result's sound is released first.
			if (kdExistVoice != null) {
				kdExistVoice.release();
				kdExistVoice = null;
			}
			switch (type) {
			case 50://校验快递
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
				    // A new MediaPlayer is created on every scan and the field keeps only the
				    // latest one; the one before it was released above.
				    kdExistVoice = MediaPlayer.create(mContext, R.raw.kdcheckok);
				    kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdcheckerror);
					kdExistVoice.start();
				}
				// If the next scan returns an empty id, or the scanner is cancelled, no request is
				// sent and the handler never runs, so this loop stops.
				scandata();
				break;
			case 51://小区仓库直接出仓
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					kdExistVoice.start();
				}
				scandata();
				break;
			case 52://出仓到义
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					kdExistVoice.start();
				}
				scandata();
				break;
			case 53://送达出仓
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					kdExistVoice.start();
				}
				scandata();
				break;
			case 54://送达出仓
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					kdExistVoice.start();
				}
				scandata();
				break;
			case 55:
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					kdExistVoice.start();
				}
				scandata();
				break;
			case 56://快递入库
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdinok);
					kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdinerror);
					kdExistVoice.start();
				}
				scandata();
				break;
			case 57://快递出仓
				if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					kdExistVoice.start();
				}else {
					kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					kdExistVoice.start();
				}
				scandata();
				break;
			case 7:
				MessageUtil.showToast(return_data_,mContext);
				break;
			case 8:
				MessageUtil.showToast(return_data_,mContext);
				break;
			case 3://获取所有便利店
				// Type 3 is set only by refreshDeptInfo, whose reply is the list of stores.
				openPrivinceSelectDialog(return_data_);
				break;
			default:
				break;
			}
		}
	};
	
	SelectPicPopupWindow menuWindow;
	private TextView textViewBLD;
	private LinearLayout linearOther;
	private LinearLayout linearShare;
	/**
	 * Holds the most recent scan feedback sound; it is released and replaced on each result, and
	 * released when the screen is destroyed.
	 */
	MediaPlayer kdExistVoice;//声音
	private LinearLayout linearGetMoneyEwm;
	private EditText btn_kd_search_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because every later step reads mContext, including the test-mode lookup inside
		// runnable on the worker thread.
		mContext = this;
		setContentView(R.layout.activity_mainpage2);
		findViewById(R.id.setcurrentdept).setOnClickListener(this);
		textViewBLD = (TextView)findViewById(R.id.textViewBLD);
		// Shows the store name saved in preferences; the label is set again when a store is picked
		// through SelectActivity.
		textViewBLD.setText(MyPreference.getInstance(mContext).getCurrentUserDeptName());
		btn_kd_search_text = (EditText)findViewById(R.id.btn_kd_search_text);
		findViewById(R.id.btn_kd_search).setOnClickListener(this);
		findViewById(R.id.btn_message_send_batch).setOnClickListener(this);
		findViewById(R.id.btn_kd_in).setOnClickListener(this);
		findViewById(R.id.btn_kd_in_delay).setOnClickListener(this);
		findViewById(R.id.btn_kd_out_save0_).setOnClickListener(this);
		findViewById(R.id.btn_kd_out_save3_).setOnClickListener(this);
		findViewById(R.id.btn_kd_checklist212121).setOnClickListener(this);
		findViewById(R.id.btn_kd_collection).setOnClickListener(this);
		findViewById(R.id.btn_kd_warmlist).setOnClickListener(this);
		findViewById(R.id.btn_kd_checkall_).setOnClickListener(this);
		findViewById(R.id.btn_kd_checklist).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_bld_manage).setOnClickListener(this);
		findViewById(R.id.btn_bld_user_manage).setOnClickListener(this);
		findViewById(R.id.btn_bld_sms_check).setOnClickListener(this);
		findViewById(R.id.btn_bld_suggest).setOnClickListener(this);
		linearOther = (LinearLayout)findViewById(R.id.linearOther);
		// The manager-only sections start hidden and are shown only when the stored user name
		// equals the fixed account name below.
		linearOther.setVisibility(View.GONE);
		findViewById(R.id.role_other).setVisibility(View.GONE);
		if ("xiaoshimanager".equals(MyPreference.getInstance(mContext).getCurrentUserName())) {
			findViewById(R.id.role_other).setVisibility(View.VISIBLE);
			linearOther.setVisibility(View.VISIBLE);
		}
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (kdExistVoice != null) {
			kdExistVoice.release();
		}
	}
	
	/**
	 * Starts LocationServer on every call. Tapping the share row opens ShareAppActivity, and
	 * tapping the money QR row only shows a not-yet-available message.
	 */
	public void initData(){
		Intent intent = new Intent(mContext, LocationServer.class);
        startService(intent);
        linearShare = (LinearLayout)findViewById(R.id.linearShare);
        linearGetMoneyEwm  = (LinearLayout)findViewById(R.id.btn_kd_checklist212112121);
        linearShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareAppActivity.class);
				startActivity(intent);
			}
		});
        linearGetMoneyEwm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToastText("该功能暂未开放，敬请期待！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Buttons that set type and then call scandata start a scan loop; setcurrentdept starts a
		// store refresh; the other branches only open screens.
		int i = v.getId();
		if (i == R.id.setcurrentdept) {
			refreshDeptInfo();
		} else if (i == R.id.btn_kd_search) {
			Intent intent = new Intent(this, SearchActivity.class);
			Bundle bundle = new Bundle();
			// The typed text goes to SearchActivity under search_data. Because it shares the
			// scanner's request code, a RESULT_OK from the search is handled by whichever scan
			// mode type last held.
			bundle.putString("search_data", btn_kd_search_text.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		} else if (i == R.id.btn_message_send_batch) {
			Intent intent = new Intent(this, KdGJActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_kd_in) {
			//快递入库
			Intent intent = new Intent(this, KdInActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_kd_out_save0_) {
			// Mode 51; its result goes to btn_kd_out_save0, which sends pkst_result=0.
			type = 51;
			scandata();
		} else if (i == R.id.btn_kd_in_delay) {
			type = 56;
			scandata();
		} else if (i == R.id.btn_kd_out_save3_) {
			type = 57;
			scandata();
		} else if (i == R.id.btn_kd_checklist212121) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_kd_checkall_) {
			type = 50;
			scandata();
		} else if (i == R.id.btn_kd_checklist) {
			Intent intent = new Intent(this, KdCheckListActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_kd_warmlist) {
			Intent intent = new Intent(this, KdWarmListActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_kd_collection) {
			Intent intent = new Intent(this, KdCollectionAddActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_kd_set_sys) {
			startActivity(new Intent(this, KdSetSysConfigActivity.class));
		} else if (i == R.id.btn_more) {
			Intent intent = new Intent(this, MainPageMoreActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_bld_manage) {
			Intent intent = new Intent(this, BldPageActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_bld_user_manage) {
			Intent intent = new Intent(this, UserPageActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_bld_sms_check) {
			Intent intent = new Intent(this, SmsPageActivity.class);
			startActivity(intent);
		} else if (i == R.id.btn_bld_suggest) {
			Intent intent = new Intent(this, SuggestPageActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens KdScanActivity and waits for its result. CLEAR_TOP closes any screens above an
	 * existing scanner in the task before that scanner comes forward.
	 */
	private void scandata(){
		Intent intent = new Intent();
        intent.setClass(this, KdScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read only on RESULT_OK, so a cancelled scan sends nothing and ends the scan
		// loop.
		if (requestCode == SCANNIN_GREQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The scanned text arrives under result, and each scan mode maps to exactly one
				// builder. A type with no branch here, such as 3, 0 or the start value 7, drops
				// the scan.
				if (type == 50) {
					btn_kd_checkall(bundle.getString("result"));
				}else if (type == 51) {
					btn_kd_out_save0(bundle.getString("result"));
				}else if (type == 52) {
					btn_kd_scan_gotosdy(bundle.getString("result"));
				}else if (type == 53) {
					btn_kd_out_save1(bundle.getString("result"));
				}else if (type == 54) {
					btn_kd_out_save4(bundle.getString("result"));
				}else if (type == 55) {
					btn_kd_out_save2(bundle.getString("result"));
				}else if (type == 56) {
					btn_kd_in_save56(bundle.getString("result"));
				}else if (type == 57) {
					btn_kd_in_save57(bundle.getString("result"));
				}
			}
		} else if (requestCode == Global.REQ_FOR_BLD_CHECK) {
			if (resultCode == RESULT_OK) {
				AlertDialogItem item = (AlertDialogItem) data.getSerializableExtra("alertDialogItem");
				MyPreference.getInstance(mContext).SetCurrentSelectDeptId(item.getItemId());
				MyPreference.getInstance(mContext).SetCurrentSelectDeptName(item.getItemContent());
				MyPreference.getInstance(mContext).SetCurrentUserDept(item.getItemId());
				MyPreference.getInstance(mContext).SetCurrentUserDeptName(item.getItemContent());
				textViewBLD.setText(item.getItemContent());
				// updateDefaultDeptInfo sets type 0, so the server's reply to this update is
				// ignored by the handler.
				updateDefaultDeptInfo(item.getItemId());
			}
		}
	}
	
	/**
	 * 快递入库
	 * @param pkst_noid 快递ID
	 */
	private void btn_kd_in_save56(String pkst_noid) {
		// Example: id 123 gives ...&pkst_noid=123, then ServerUtil's shared parameters, then
		// &pkst_result=2&linetype=1. The id is appended unchanged, and param_ is rewritten even
		// when nothing is sent.
		param_ = "&class=com.pz.pz_kd_something.PzKdInAction&method=inKdSomethingErrorForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext)+"&pkst_result=2&linetype="+linetype;
		// An id that is empty, null or the literal text null sends nothing, so the handler stays
		// silent and the scan loop stops.
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}

	/**
	 * Mode 51: the same out action as save1 and save2, which differ only in pkst_result, here 0.
	 */
	private void btn_kd_out_save0(String pkst_noid) {
		param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext)+"&pkst_result=0&linetype="+linetype;
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * 快递出仓
	 * @param pkst_noid
	 */
	private void btn_kd_in_save57(String pkst_noid) {
		param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingErrorForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext)+"&pkst_result=2&linetype="+linetype;
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Mode 52: calls startKdGoToSDYForClient with pkst_result=1.
	 */
	private void btn_kd_scan_gotosdy(String pkst_noid) {
		param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=startKdGoToSDYForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext)+"&pkst_result=1&linetype="+linetype;
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Mode 53: the out action with pkst_result=1.
	 */
	private void btn_kd_out_save1(String pkst_noid) {
		param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext)+"&pkst_result=1&linetype="+linetype;
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Mode 54: calls startKdGoToHomeForClient with pkst_result=2.
	 */
	private void btn_kd_out_save4(String pkst_noid) {
		param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=startKdGoToHomeForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext)+"&pkst_result=2&linetype="+linetype;
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Mode 55: the out action with pkst_result=2.
	 */
	private void btn_kd_out_save2(String pkst_noid) {
		param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext)+"&pkst_result=2&linetype="+linetype;
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Mode 50: sends no pkst_result or linetype, and takes the shared parameters from the
	 * application context instead of the activity.
	 */
	private void btn_kd_checkall(String pkst_noid) {
		param_ = "&class=com.pz.pz_kd_something.PzKdCheckAction&method=checkAllKdQuickForClient&pkst_noid="+pkst_noid+ServerUtil.addparams(getApplicationContext());
		if ("".equals(pkst_noid) || pkst_noid == null || "null".equals(pkst_noid)) {
		}else {
			new Thread(runnable).start();
		}
	}
	
	/**
	 * Sends with no id check; because type is 3, the reply goes to openPrivinceSelectDialog.
	 */
	private void refreshDeptInfo() {
		type = 3;
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=findKdAllDeptsForClient"+ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	
	/**
	 * Turns the reply's data into store items taken from ch_name and id. It opens SelectActivity
	 * only when there is at least one item; otherwise it shows a no-store message. On a JSON error
	 * it falls back to the list from an earlier call, or to none on the first call.
	 */
	private void openPrivinceSelectDialog(String return_data_) {
		try {
			List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
			alertDialogItems = new ArrayList<AlertDialogItem>();
			for (int i = 0; i < list.size(); i++) {
				AlertDialogItem alertDialogItem = new AlertDialogItem();
				alertDialogItem.setItemContent(list.get(i).get("ch_name"));
				alertDialogItem.setItemId(list.get(i).get("id"));
				alertDialogItems .add(alertDialogItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (alertDialogItems != null && alertDialogItems.size() > 0) {
			Intent intent = new Intent(mContext, SelectActivity.class);
        	intent.putExtra("items", alertDialogItems);
        	startActivityForResult(intent, Global.REQ_FOR_BLD_CHECK);
		}else {
			showToastText("没有可选择的便利店");
		}
	}
	
	/**
	 * Handles a store chosen through BaseActivity's call hook. It makes the same four preference
	 * writes as the SelectActivity path, but does not update textViewBLD, and then closes and
	 * clears dlg.
	 */
	@Override
	public void call(int callID, Object... args) {
		super.call(callID, args);
		if (callID == Global.CALL_GET_ALERT_DIALOG_ITEM) {
			AlertDialogItem item = (AlertDialogItem) args [0];
			MyPreference.getInstance(mContext).SetCurrentSelectDeptId(item.getItemId());
			MyPreference.getInstance(mContext).SetCurrentSelectDeptName(item.getItemContent());
			MyPreference.getInstance(mContext).SetCurrentUserDept(item.getItemId());
			MyPreference.getInstance(mContext).SetCurrentUserDeptName(item.getItemContent());
			updateDefaultDeptInfo(item.getItemId());
			dlg.dismiss();
			dlg.cancel();
			dlg = null;
		}
	}
	
	/**
	 * Type 0 reaches the handler's default branch, so the server's reply is discarded.
	 */
	private void updateDefaultDeptInfo(String defaultdept) {
		type = 0;
		param_ = "&class=com.pz.kd.user.UserAction&method=updateDefaultDeptInfo&defaultdept="+defaultdept+ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	
	private AlertDialog dlg = null;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mkeyTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean flag = true;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            int action = event.getAction();
            if(action == KeyEvent.ACTION_DOWN)
            {
                // Example: a press at 10000 ms shows the toast. Another press at 11500 ms, 1500 ms
                // later, finishes the screen; a press at 12500 ms instead shows the toast again
                // and restarts the window.
                if(System.currentTimeMillis() - mkeyTime > 2000L)
                {
                    mkeyTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出应用程序", Toast.LENGTH_LONG).show();
                } else
                {
                    finish();
                }
            }
        } else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        // Back key events, both down and up, are reported as handled; all other keys go to
        // BaseActivity.
        return flag;
	}
	
	/**
	 * Click handler for menuWindow. The two photo buttons render the stored Zhifubao or Weixin
	 * text as a QR code of size 400 into the popup's image, and any other id closes the popup. An
	 * encoding failure is only logged.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				try {
					Bitmap bitmap = BitmapUtil.createQRCode(MyPreference.getInstance(mContext).getZhifubao(), 400);
					if (bitmap != null) {
						menuWindow.getImageView1().setImageBitmap(bitmap);
					}
				} catch (WriterException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_pick_photo:
				try {
					Bitmap bitmap = BitmapUtil.createQRCode(MyPreference.getInstance(mContext).getWeixin(), 400);
					if (bitmap != null) {
						menuWindow.getImageView1().setImageBitmap(bitmap);
					}
				} catch (WriterException e) {
					e.printStackTrace();
				}
				break;
			default:
				menuWindow.dismiss();
				break;
			}
		}
	};
	
}

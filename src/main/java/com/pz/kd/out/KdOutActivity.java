/*
 * Takes parcels out of stock using a waybill number that is typed, dictated or scanned. Most
 * buttons set `type` to 5 and submit the number already in the field at once. The batch buttons
 * set 51 to 55 and open the scanner, and onActivityResult then calls the matching submit method;
 * scans under any other type end in a detail lookup instead. Every request builds `param_`, runs
 * ServerUtil.executeGet on a new thread made by runnable(), and posts the reply to `handler`
 * tagged with its type. For 51 to 55 the handler plays a sound and reopens the scanner, so
 * scanning repeats until the user cancels. Long-pressing an iat view dictates into the phone or
 * waybill field until the finger lifts.
 */
package com.pz.kd.out;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.speech.util.JsonParser;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.KdScanActivity;
import com.pz.kd.util.MediaPlayThread;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Screen for taking parcels out of stock. A scan or a typed waybill number leads to a background
 * request, and `handler` handles the reply on the UI thread. The shared `type` field chooses which
 * request follows a scan, and each request hands its type on with the reply, which decides how the
 * reply is read.
 */
public class KdOutActivity extends Activity implements View.OnClickListener {
	// 扫描快递单号所需参数
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private EditText pkst_mobile;// 客户手机
	private TextView et_com;// 快递公司名称
	private TextView pkst_state;// 派件状态
	private EditText pkst_noid;// 快递单号
	private TextView tv_kd_others;// 操作提示信息
	private Context mContext;// 上下文对象;
	/**
	 * Chooses where dictation results go: 0 appends to the phone field and 2 to the waybill field.
	 * recognizerListener drops results for any other value.
	 */
	private int currentspeeckedit = 0;// 当前语音输入框...
	/**
	 * Parallel to `areaid` by index, so the item picked in the company dialog selects its name
	 * here and its ID there. Both are refilled only by a type 11 reply.
	 */
	private String[] areas = new String[] {};// 快递公司名称数组
	private String[] areaid = new String[] {};// 快递公司ID数组
	/**
	 * Set only by the company dialog, from `areaid` at the picked index.
	 */
	private String currentcomidString = "";// 当前公司id
	/**
	 * Holds "1", "4" or "" from the last detail lookup. Every return from the scanner clears it.
	 * "4" makes the save methods with the shortcut play the "already out" sound instead of sending
	 * a request, but only while `linetype` is 0.
	 */
	private String currentstate = "";// 本单的当前状态
	private String currentdetailstate = "";// 本单的当前状态详情
	/**
	 * A request takes this when it is sent, and its reply is handled by that type's branch. 51 to
	 * 55 mean "scan, then submit", 5 means a direct submit, 2 means a detail lookup and 0 means
	 * scan only.
	 */
	private int type = 0;// 控制请求后台的类型
	/**
	 * Appended as `linetype` to every submit query, and also gates the finished-state shortcut.
	 */
	private int linetype = 0;// 标记是否在线--0在线--1离线
	/**
	 * Holds the most recent sound. Each prompt creates a new player and replaces the reference.
	 */
	MediaPlayer kdExistVoice;// 提示音频;
	/**
	 * Takes `param_` and `type` when it is made, so a later assignment changes neither what is sent
	 * nor how the reply, which carries the type in msg.what, is read.
	 */
	Runnable runnable() {
		// These copies are taken on the UI thread when the runnable is made. A later click that
		// changes the fields cannot alter a request that is already running.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			// 根据点击对象，获取对应后台处理路径，并链接后台；
			String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());

			// The reply travels under the key "value" and the request type in `what`. The
			// handler's switch reads both.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			msg.what = type;
			// The handler was created during construction on the UI thread, so it runs there.
			// Every view update in handleMessage therefore happens on the UI thread, not on the
			// worker thread.
			handler.sendMessage(msg);
		}
		};
	}

	// 声明一个Handler用于刷新ui界面
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, String> datamap;
			// Each case does its own check of this value for empty, null or "null".
			String return_data_ = msg.getData().getString("value");
			switch (msg.what) {
				case 1:// 跳转电话--短信提醒--响应
					if (!"".equals(return_data_) && return_data_ != null && !"null".equals(return_data_)) {
						// A reply counts as sent unless it literally contains `"success":false`. A
						// non-empty reply with no success key at all is therefore treated as a
						// success.
						if (return_data_.indexOf("\"success\":false") == -1) {
							Toast.makeText(getApplicationContext(), "短信发送成功！",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "发送失败，请手动发送！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "发送失败，请手动发送！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:// 右拉快递出库页面获取快递信息--响应
					if (!"".equals(return_data_) && return_data_ != null && !"null".equals(return_data_)) {
						try {
							// The "data" entry of this map is itself a JSON string, and it is
							// parsed a second time below.
							datamap = JsonHelper.toMap(return_data_);
							if (datamap == null || datamap.isEmpty()) {
								tv_kd_others.setText(tv_kd_others.getText()
										+ "未找到该快递单的详细信息！" + "\n");
								Toast.makeText(getApplicationContext(),
										"未找到该快递单的详细信息！", Toast.LENGTH_SHORT)
										.show();
							} else {
								if (!""
										.equals(datamap.get("data"))
										&& datamap.get("data") != null
										&& !"null".equals(datamap.get("data"))) {// 公司
									Map<String, String> datamap_ = JsonHelper
											.toMap(datamap.get("data"));
									String pkst_mobile_str = datamap_.get("pkst_mobile");// 客户手机
									pkst_mobile.setText(pkst_mobile_str);// 客户手机
									et_com.setText(datamap_.get("pkc_name"));// 公司
									// Only states 1 and 4 are named. Any other value clears
									// `currentstate` and the label, so nothing of the previous
									// parcel triggers or suppresses the "already finished" shortcut.
									if ("1".equals(datamap_.get("pkst_state"))) {
										currentstate = "1";
										pkst_state.setText("正常派件中");
									} else if ("4".equals(datamap_.get("pkst_state"))) {
										currentstate = "4";
										pkst_state.setText("派件完成");
									} else {
										currentstate = "";
										pkst_state.setText("");
									}
									// Started with the phone number just written into the field,
									// after the state label is set.
									MediaPlayThread mediaPlayThread= new MediaPlayThread(mContext,pkst_mobile.getText().toString());
									mediaPlayThread.start();
								}
							}
						} catch (JSONException e) {
							// On a parse failure the fields keep their previous values and the
							// user sees no message.
							e.printStackTrace();
						}
					} else {
						tv_kd_others.setText(tv_kd_others.getText()
								+ "未找到该快递单的详细信息！" + "\n");
						Toast.makeText(getApplicationContext(), "未找到该快递单的详细信息！",
								Toast.LENGTH_SHORT).show();
					}
					break;

				case 5:// 出库操作-成功/本次扫描工作完成--响应
					// Success needs the literal text `"success":true`. Only on success are both
					// fields cleared. On failure the waybill number stays, so the user can press
					// the button again.
					if(return_data_.indexOf("\"success\":true") != -1){
						pkst_noid.setText("");
						pkst_mobile.setText("");
						kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					    kdExistVoice.start();
					    Toast.makeText(getApplicationContext(), "快递出库成功！", Toast.LENGTH_SHORT).show();
					}else{
						kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					    kdExistVoice.start();
						Toast.makeText(getApplicationContext(), "数据出库失败，请保留好单据，以便重新扫描！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 11:// 再得公司列表--响应
					if (!"".equals(return_data_) && return_data_ != null && !"null".equals(return_data_)) {
						try {
							datamap = JsonHelper.toMap(return_data_);
							// The company list arrives as a JSON array inside "data". Each entry
							// adds its pkc_name and its pkc_uiid at the same index, which keeps
							// `areas` and `areaid` aligned.
							if (!""
									.equals(datamap.get("data"))
									&& datamap.get("data") != null
									&& !"null".equals(datamap.get("data"))) {
								List<Map<String, String>> list = JsonHelper
										.toMapList(datamap.get("data"));
								List<String> dataList = new ArrayList<String>();
								List<String> dataidList = new ArrayList<String>();
								for (int index = 0; index < list.size(); index++) {
									Map<String, String> mydatamap = list
											.get(index);
									dataList.add(mydatamap.get("pkc_name"));
									dataidList.add(mydatamap.get("pkc_uiid"));
								}
								areas = dataList.toArray(areas);
								areaid = dataidList.toArray(areaid);
								new AlertDialog.Builder(KdOutActivity.this)
										.setTitle("选择快递公司")
										.setItems(areas,new DialogInterface.OnClickListener() {
											// 监听子项点击
											@Override
											public void onClick(final DialogInterface dialog,final int which) {
												// `which` indexes both arrays. Picking the third
												// item, for example, shows areas[2] and stores
												// areaid[2].
												et_com.setText(areas[which]);
												currentcomidString = areaid[which];
												dialog.dismiss();
											}
										}).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 3:// 工作量统计
					// The raw reply is handed to MessageUtil as is, with no parsing here.
					MessageUtil.showToast(return_data_,mContext);
					break;
				case 51:// 快递出库--我没有菜--响应
				case 52:// 快递已经扫描-送达快递收发员--响应
				case 53:// 快递出库--我已调拨--响应
				case 54:// 快递出库--我已拣货--响应
				case 55:// 快递出库--其他--响应
					// The sound depends on the result, but the scanner reopens either way. `type`
					// is still 51 to 55, so the next scan submits again. The loop ends only when
					// the scanner returns without RESULT_OK.
					if(MessageUtil.showToastReturnSucess(return_data_,mContext) ){
						kdExistVoice = MediaPlayer.create(mContext, R.raw.kdoutok);
					    kdExistVoice.start();
					}else{
						kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouterror);
					    kdExistVoice.start();
					}
					scandata();
					break;
				default:
					break;
			}
		}
	};

	// 设置请求参数
	private String param_;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initview, because the listeners, the recognizer setup and the request
		// code all use mContext.
		mContext = this;

		setContentView(com.fenrevio.xiaoshiqy.R.layout.view_kd_out);
		findViewById(com.fenrevio.xiaoshiqy.R.id.modify_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initview();
	}

	@Override
	public void onClick(View v) {
		// Tapping the root view hides the soft keyboard opened by either text field.
		if (v.getId() == com.fenrevio.xiaoshiqy.R.id.traceroute_rootview) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_scan) {
			// Type 0 falls through to the else branch in onActivityResult, so a plain scan only
			// looks the parcel up.
			type = 0;
			scandata();

		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save0) { // 出库-我没有菜
			// Type 5 submits the typed number directly. Its reply is read by case 5.
			type = 5;
			linetype = 0;
			btn_kd_out_save0();

		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_scan_gotosdy) {// 出库-拒收退回上级
			type=5;
			linetype = 0;
			btn_kd_scan_gotosdy();

		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_scan_gotosdy_) {// 快递专用-出库-拒收退回上级
			// Batch mode with `linetype` 1 skips the finished-state shortcut. Note that
			// btn_kd_scan_gotosdy has no shortcut anyway.
			type=52;
			linetype = 1;
			scandata();

		}else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save1) { // 出库-我已调拨
			type=5;
			linetype = 0;
			btn_kd_out_save1();

		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save1_) {// 快递专用-出库-我已调拨
			type=53;
			linetype = 0;
			// Unlike the sibling batch buttons, this one keeps `linetype` 0, so the "already
			// finished" check still runs; each scan clears the state that it reads.
			scandata();

		}else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save4) {// 已拣货
			type=5;
			linetype = 0;
			btn_kd_out_save4();

		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save4_) {// 快递专用-出库-已拣货
			type=54;
			linetype = 1;
			scandata();

		}else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save2) {// 快递员拒绝
			type=5;
			linetype = 0;
			btn_kd_out_save2();
		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save2_) {
			type=55;
			linetype = 1;
			scandata();
		}else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save3) {// 其他情况
			type=5;
			linetype = 0;
			btn_kd_out_save3();
		} else if (v.getId() == com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save3_) {
			// Uses type 5 like the plain buttons, but sends the error method instead of opening
			// the scanner.
			type=5;
			linetype = 0;
			btn_kd_out_save_other();
		}
	}

	private void initview() {
		pkst_mobile = (EditText) findViewById(com.fenrevio.xiaoshiqy.R.id.pkst_mobile);
		// Limits the phone field to a numeric keyboard. Dictated text is appended directly and
		// does not pass through this input type.
		pkst_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		tv_kd_others = (TextView) findViewById(com.fenrevio.xiaoshiqy.R.id.tv_kd_others);
		// Resets the hint log. Failed lookups append lines to it later.
		tv_kd_others.setText("操作提示信息：" + "\n");
		pkst_state = (TextView) findViewById(com.fenrevio.xiaoshiqy.R.id.pkst_state);// 派件状态
		pkst_noid = (EditText) findViewById(com.fenrevio.xiaoshiqy.R.id.pkst_noid);
		// Leaving the waybill field starts a detail lookup for whatever it contains.
		pkst_noid.setOnFocusChangeListener(new OnFocusChangeListenerImp());
		findViewById(com.fenrevio.xiaoshiqy.R.id.traceroute_rootview).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_scan).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save0).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_scan_gotosdy).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_scan_gotosdy_).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save1).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save1_).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save4).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save4_).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save2).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save2_).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save3).setOnClickListener(this);
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_kd_out_save3_).setOnClickListener(this);
		et_com = (TextView) findViewById(com.fenrevio.xiaoshiqy.R.id.et_com);
		// 快递单号----长按触发事件
		findViewById(com.fenrevio.xiaoshiqy.R.id.iat_pkst_noid).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (v.getId() == com.fenrevio.xiaoshiqy.R.id.iat_pkst_noid) {
							// Clears the field first because each dictation result is appended.
							// Without the clear, the new number would be joined onto the old one.
							currentspeeckedit = 2;
							pkst_noid.setText("");
							// 开始听写
							// 设置参数
							setParam();
							// Stored in the shared `ret` field. A non-success code is shown to the
							// user, and no dictation starts.
							ret = mIat.startListening(recognizerListener);
							if (ret != ErrorCode.SUCCESS) {
								Toast.makeText(mContext, "听写失败,错误码：" + ret,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "开始听写",
										Toast.LENGTH_SHORT).show();
							}
						}
						// Reports the long press as not consumed.
						return false;
					}
				});
		// 快递单号-启动听写--弹起取消
		findViewById(com.fenrevio.xiaoshiqy.R.id.iat_pkst_noid).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Lifting the finger ends dictation. Returning false lets the view's own
						// touch handling, which detects the long press, keep running.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (v.getId() == com.fenrevio.xiaoshiqy.R.id.iat_pkst_noid) {
								mIat.stopListening();
							}
						}
						return false;
					}

				});
		// 客户手机----长按触发事件
		findViewById(com.fenrevio.xiaoshiqy.R.id.iat_pkst_mobile).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (v.getId() == com.fenrevio.xiaoshiqy.R.id.iat_pkst_mobile) {
							currentspeeckedit = 0;
							pkst_mobile.setText("");
							// 开始听写
							// 设置参数
							setParam();
							ret = mIat.startListening(recognizerListener);
							if (ret != ErrorCode.SUCCESS) {
								Toast.makeText(mContext, "听写失败,错误码：" + ret,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "开始听写",
										Toast.LENGTH_SHORT).show();
							}
						}
						return false;
					}
				});
		// 客户手机-启动听写--弹起取消
		findViewById(com.fenrevio.xiaoshiqy.R.id.iat_pkst_mobile).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (v.getId() == com.fenrevio.xiaoshiqy.R.id.iat_pkst_mobile) {
								mIat.stopListening();
							}
						}
						return false;
					}

				});
		// Created after the listeners are attached. The listeners only reach mIat when they fire,
		// and by then it exists.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
	}

	/**
	 * 点击，直接打开扫描界面
	 */
	private void scandata() {
		// The request code links the scanner's result back to onActivityResult.
		Intent intent = new Intent();
		intent.setClass(this, KdScanActivity.class);
		//避免重复打开扫描页面(避免出现闪屏)
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}
	/**
	 * 快递音频--快递已出库
	 */
	private void kdoutedvoice() {
		// Plays the "already out" sound and reopens the scanner without sending a request. With
		// type 5 the next scan result then goes to a lookup, which sets type 2.
		kdExistVoice = MediaPlayer.create(mContext, R.raw.kdouted);
	    kdExistVoice.start();
		scandata();
	}
	/**
	 * 出库-我没有菜
	 */
	private void btn_kd_out_save0() {// 出库-我没有菜
		// Requests are skipped only when the parcel was finished and the screen is in online mode.
		// `currentstate` comes from the last lookup since the last scan.
		if(linetype == 0 && "4".equals(currentstate)){//已经是派件完成状态
			kdoutedvoice();
		}else{
			// The query carries pkst_result=0, plus the parameters from ServerUtil.addparams in
			// place of a user ID. It is built before the emptiness check, so an empty field still
			// overwrites `param_`.
			param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="
					+ ServerUtil.encodeParam(pkst_noid.getText().toString())
					+ ServerUtil.addparams(mContext)
					+ "&pkst_result=0&linetype=" + linetype;
			// With an empty or "null" waybill number no request is sent and no message appears.
			if (!"".equals(pkst_noid.getText().toString())
					&& pkst_noid.getText().toString() != null
					&& !"null".equals(pkst_noid.getText().toString())) {
				// 启动线程执行数据请求
				new Thread(runnable()).start();
			}
		}
	}
	/**
	 * 出库-拒收退回上级
	 */
	private void btn_kd_scan_gotosdy() {// 出库-拒收退回上级
		// Has no finished-state shortcut, so it always submits when a number is present. Sends
		// pkst_result=1 to a different server method than save1.
		param_ ="&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=startKdGoToSDYForClient&pkst_noid="
				+ ServerUtil.encodeParam(pkst_noid.getText().toString())
				+ "&currentuserid="
				+ MyPreference.getInstance(mContext).getCurrentUserID()
				+ "&pkst_result=1&linetype=" + linetype;
		if (!"".equals(pkst_noid.getText().toString())
				&& pkst_noid.getText().toString() != null
				&& !"null".equals(pkst_noid.getText().toString())) {
			// 启动线程执行数据请求
			new Thread(runnable()).start();
		}
	}
	/**
	 * 出库-我已调拨
	 */
	private void btn_kd_out_save1() {// 我已调拨
		// Same shortcut as save0. For example, after a lookup that returned state "4" in online
		// mode, pressing this button plays the "already out" sound instead of sending.
		if(linetype == 0 && "4".equals(currentstate)){//已经是派件完成状态
			kdoutedvoice();
		}else{
			param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="
					 + ServerUtil.encodeParam(pkst_noid.getText().toString())
					 + "&currentuserid="
					 + MyPreference.getInstance(mContext).getCurrentUserID()
					 + "&pkst_result=1&linetype=" + linetype;
	 		if (!"".equals(pkst_noid.getText().toString())
	 				&& pkst_noid.getText().toString() != null
	 				&& !"null".equals(pkst_noid.getText().toString())) {
	 			// 启动线程执行数据请求
	 			new Thread(runnable()).start();
	 		}
		}
	}
	/**
	 * 出库-已拣货
	 */
	private void btn_kd_out_save4() {// 已拣货
	 	// No shortcut here. Sends pkst_result=2 to the same server method as btn_kd_scan_gotosdy.
	 	param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=startKdGoToHomeForClient&pkst_noid="
				 + ServerUtil.encodeParam(pkst_noid.getText().toString())
				 + "&currentuserid="
				 + MyPreference.getInstance(mContext).getCurrentUserID()
				 + "&pkst_result=2&linetype=" + linetype;
 		if (!"".equals(pkst_noid.getText().toString())
 				&& pkst_noid.getText().toString() != null
 				&& !"null".equals(pkst_noid.getText().toString())) {
 			// 启动线程执行数据请求
 			new Thread(runnable()).start();
 		}
	}
	/**
	 * 出库-快递员拒绝
	 */
	private void btn_kd_out_save2() {
		// Sends pkst_result=2 to the same server method as save0 and save1.
		if(linetype == 0 && "4".equals(currentstate)){//已经是派件完成状态
			kdoutedvoice();
		}else{
			param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="
					 + ServerUtil.encodeParam(pkst_noid.getText().toString())
					 + "&currentuserid="
					 + MyPreference.getInstance(mContext).getCurrentUserID()
					 + "&pkst_result=2&linetype=" + linetype;
			if (!"".equals(pkst_noid.getText().toString())
					&& pkst_noid.getText().toString() != null
					&& !"null".equals(pkst_noid.getText().toString())) {
				// 启动线程执行数据请求
				new Thread(runnable()).start();
			}
		}
	}
	/**
	 * 出库-其他情况
	 */
	private void btn_kd_out_save3() {
		// Sends pkst_result=3. Otherwise it follows the same path as save0.
		if(linetype == 0 && "4".equals(currentstate)){//已经是派件完成状态
			kdoutedvoice();
		}else{
			param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="
					 + ServerUtil.encodeParam(pkst_noid.getText().toString())
					 + "&currentuserid="
					 + MyPreference.getInstance(mContext).getCurrentUserID()
					 + "&pkst_result=3&linetype=" + linetype;
			if (!"".equals(pkst_noid.getText().toString())
					&& pkst_noid.getText().toString() != null
					&& !"null".equals(pkst_noid.getText().toString())) {
				// 启动线程执行数据请求
				new Thread(runnable()).start();
			}
		}
	}
	/** 出库-异常情况 */
	private void btn_kd_out_save_other() {
		if(linetype == 0 && "4".equals(currentstate)){//已经是派件完成状态
			kdoutedvoice();
		}else{
			// Sends no pkst_result. The error method gets only the number, the user ID and
			// `linetype`.
			param_ = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingErrorForClient&pkst_noid="
					+ ServerUtil.encodeParam(pkst_noid.getText().toString())
					+ "&currentuserid="
					+ MyPreference.getInstance(mContext).getCurrentUserID() + "&linetype=" + linetype;
			if (!"".equals(pkst_noid.getText().toString())
					&& pkst_noid.getText().toString() != null
					&& !"null".equals(pkst_noid.getText().toString())) {
				// 启动线程执行数据请求
				new Thread(runnable()).start();
			}
		}
	}

	/**
	 * 从扫描界面获取二维码扫描数据回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both fields and the last parcel's state are cleared on every return from the scanner,
		// including a cancel, so a cancelled scan leaves the form empty and a batch scan is not
		// skipped for the state of a parcel looked up before.
		pkst_noid.setText("");
		pkst_mobile.setText("");
		currentstate = "";
		// The fields and state are cleared before the request code is checked, so any result
		// clears them.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:// 从扫描界面获取二维码扫描数据回调
			// A cancelled scan stops here, which is how the batch loop ends.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				pkst_noid.setText(bundle.getString("result"));
				// The submit methods do not change `type`. A batch type therefore survives the
				// submit, and its reply reaches the batch branch of the handler.
				if(type == 51){
					btn_kd_out_save0();
				}else if(type == 52){
					btn_kd_scan_gotosdy();
				}else if(type == 53){
					btn_kd_out_save1();
				}else if(type == 54){
					btn_kd_out_save4();
				}else if(type == 55){
					btn_kd_out_save2();
				}else{
					// Types 0 and 5, and 2 left over from an earlier lookup, all end in a detail
					// lookup.
					refreshKdData(pkst_noid.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新快递数据
	 *
	 * @param pkst_noid 快递单号
	 */
	public void refreshKdData(String pkst_noid) {
		// Clears the hint log even when the number is empty and no request follows.
		tv_kd_others.setText("操作提示信息：" + "\n");
		if (!"".equals(pkst_noid) && pkst_noid != null
				&& !"null".equals(pkst_noid)) {
			// 设置参数
			param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=findKdSomethingForClient&pkst_noid="
					+ ServerUtil.encodeParam(pkst_noid);
			// Set after `param_` and before runnable() copies both, so the reply is read by case
			// 2.
			type = 2;
			// 启动线程执行数据请求
			new Thread(runnable()).start();
		}
	}

	// ------------------设置语音读写需要用到----------------------//
	private SpeechRecognizer mIat;// 语音识别器
	/**
	 * Shared by both long-press listeners. It holds only the last startListening result.
	 */
	int ret = 0; // 函数调用返回值

	/**
	 * 编写代码，添加初始化的回调函数
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Only failures are reported. A successful init stays silent.
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(mContext,
						("初始化失败,错误码：" + code), Toast.LENGTH_SHORT).show();
			}

		}
	};
	private RecognizerListener recognizerListener =new RecognizerListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each result is appended to the field, which the long press cleared, so results split
			// into several parts add up to the whole number.
			String text = JsonParser.parseIatResult(results.getResultString());
			// Results go to the field chosen by the last long press.
			switch (currentspeeckedit) {
			case 0:
				pkst_mobile.append(text);
				break;
			case 2:
				pkst_noid.append(text);
				break;
			default:
				break;
			}
		}
		@Override
		public void onVolumeChanged(int volume) {
		}
		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(mContext, "开始说话", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onEndOfSpeech() {
			Toast.makeText(mContext, "结束说话", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
		@Override
		public void onError(SpeechError error) {
			Toast.makeText(mContext, error.getPlainDescription(true),Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 参数设置
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置语言
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语音前端点
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		// 设置音频保存路径
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				Environment.getExternalStorageDirectory()
						+ "/iflytek/wavaudio.pcm");
	}

	/**
	 * Runs a lookup on every loss of focus, even when the text has not changed. An empty field is
	 * ignored by refreshKdData.
	 */
	private class OnFocusChangeListenerImp implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {// 当为失去焦点时触发刷新数据事件
				refreshKdData(pkst_noid.getText().toString());
			}
		}
	}
}

/*
 * Looks up one parcel record by its waybill number and acts on it. The number can come from an
 * intent extra, the scanner's result, typing (the lookup runs when the field loses focus) or
 * dictation, and each path ends in refreshKdData. Every server call takes the same route: the
 * caller sets param_ and type, runnable() does a blocking GET on a new thread, and the handler
 * switches on msg.what to fill the form, load the company picker or just toast the outcome.
 * Dictation starts on a long press and stops when the finger lifts, and currentspeeckedit picks
 * the field that receives the text. The save, SMS and call buttons send the form values or the
 * waybill number to the server.
 */
package com.pz.kd.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.speech.util.JsonParser;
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

public class KdCheckActivity extends Activity implements OnClickListener {
	/**
	 * Request code passed to startActivityForResult in scandata; onActivityResult only handles
	 * replies that carry it.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private Context mContext;
	/**
	 * Field that dictation writes into: 0 is the mobile field, 2 the waybill field, 3 the remark
	 * field. Each long press sets it before listening starts, and any other value makes onResult
	 * drop the text.
	 */
	private int currentspeeckedit = 0;
	private LinearLayout modify_back;
	/**
	 * areas and areaid are parallel arrays built from the same reply, so index i holds the name
	 * and the id of the same company. They stay empty until the company-list reply arrives, and
	 * until then the picker dialog has no items.
	 */
	private String[] areas = {};
	private String[] areaid = {};
	/**
	 * Sent as pkc_ref_uiid on save. It stays empty until a company is picked, or until a
	 * company-list reply holds exactly one company.
	 */
	private String currentcomidString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = KdCheckActivity.this;
		setContentView(R.layout.view_kd_check);
		initview();
	}

	// 声音
	MediaPlayer kdExistVoice;

	/**
	 * 基本控件
	 */
	EditText pkst_noid = null;
	EditText pkst_mobile = null;
	EditText pkst_remark = null;
	private TextView et_com = null;

	private void initview() {
		// 运单号，手机号，备注
		pkst_noid = (EditText) findViewById(R.id.pkst_noid);
		// Each time the waybill field loses focus, a lookup is sent, even if the text is unchanged
		// or empty.
		pkst_noid.setOnFocusChangeListener(new OnFocusChangeListenerImp());
		pkst_mobile = (EditText) findViewById(R.id.pkst_mobile);
		pkst_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		pkst_remark = (EditText) findViewById(R.id.pkst_remark);
		// 所属分公司
		et_com = (TextView) findViewById(R.id.et_com);
		// 点击屏幕隐藏软键盘
		findViewById(R.id.traceroute_rootview).setOnClickListener(this);
		// 扫描
		findViewById(R.id.btn_kd_scan).setOnClickListener(this);
		// 保存
		findViewById(R.id.btn_kd_check_save).setOnClickListener(this);
		// 发送短信
		findViewById(R.id.btn_kd_check_send_sms).setOnClickListener(this);
		//拨打电话
		findViewById(R.id.btn_kd_check_send_call).setOnClickListener(this);
		// 返回
		findViewById(R.id.modify_back).setOnClickListener(this);
		// 选择归属分公司
		findViewById(R.id.btn_select_com).setOnClickListener(
				new AlertClickListener());

		// 运单语音
		findViewById(R.id.iat_pkst_noid).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v.getId() == R.id.iat_pkst_noid) {
					// The target is set before the field is cleared and listening starts, so every
					// partial result in onResult lands in the waybill field.
					currentspeeckedit = 2;
					pkst_noid.setText("");
					setParam();
					ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						Toast.makeText(mContext, "听写失败,错误码：" + ret, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "开始听写", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false here and in onTouch leaves the view's own touch handling
				// running; long-press detection depends on the view still receiving the events.
				return false;
			}
		});
		findViewById(R.id.iat_pkst_noid).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger stops recording, which turns the button into press-and-hold;
				// the recognizer then delivers its remaining results.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v.getId() == R.id.iat_pkst_noid) {
						mIat.stopListening();
					}
				}
				return false;
			}
		});
		//手机号语音
		findViewById(R.id.iat_pkst_mobile).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v.getId() == R.id.iat_pkst_mobile) {
					// Same press-and-hold flow as the waybill button, but it targets the mobile
					// field (0).
					currentspeeckedit = 0;
					pkst_mobile.setText("");
					setParam();
					ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						Toast.makeText(mContext, "听写失败,错误码：" + ret, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "开始听写", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		findViewById(R.id.iat_pkst_mobile).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v.getId() == R.id.iat_pkst_mobile) {
						mIat.stopListening();
					}
				}
				return false;
			}
		});
		//备注语音
		findViewById(R.id.iat_pkst_remark).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v.getId() == R.id.iat_pkst_remark) {
					// Same flow again, targeting the remark field (3).
					currentspeeckedit = 3;
					pkst_remark.setText("");
					setParam();
					ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						Toast.makeText(mContext, "听写失败,错误码：" + ret, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "开始听写", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		findViewById(R.id.iat_pkst_remark).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v.getId() == R.id.iat_pkst_remark) {
						mIat.stopListening();
					}
				}
				return false;
			}
		});

		// 语音识别
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// With a waybill number in the intent, the lookup runs at once, and its reply then loads
		// the companies. Without one, only the company list is fetched.
		String noid = getIntent().getStringExtra("pkst_noid");
		if (noid != null && !"".equals(noid)) {
			pkst_noid.setText(noid);
			refreshKdData(pkst_noid.getText().toString());
		} else {
			refreshareadata();
		}
	}

	/**
	 * 所属分公司选择事件
	 */
	class AlertClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(KdCheckActivity.this)
					.setTitle("选择快递公司")
					.setItems(areas, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both parallel arrays, so the shown name and the stored
							// id always come from the same company.
							et_com.setText(areas[which]);
							currentcomidString = areaid[which];
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Together with type, this holds the request being built. Callers set both just before
	 * runnable(), which copies them.
	 */
	private String param_; // 公共请求参数
	private int type = 0;

	/**
	 * 单击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.traceroute_rootview: // 点击屏幕，隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.btn_kd_scan: // 扫一扫
			type = 0;
			scandata();
			break;
			
		// The query is built from the three fields plus the selected company id. It is sent only
		// when neither the waybill nor the mobile text is empty or the literal text "null";
		// otherwise nothing happens.
		case R.id.btn_kd_check_save: // 保存
			param_ = "&class=com.pz.pz_kd_something.PzKdInAction"
					+ "&method=saveKdSomethingForClientNoSms"
					+ "&pkst_noid=" + ServerUtil.encodeParam(pkst_noid.getText().toString())
					+ "&pkst_mobile=" + ServerUtil.encodeParam(pkst_mobile.getText().toString())
					+ "&pkc_ref_uiid=" + currentcomidString
					+ "&pkst_remark=" + ServerUtil.encodeParam(pkst_remark.getText().toString())
					+ ServerUtil.addparams(mContext);
			// Type 0 means the reply is only shown as a success or failure toast.
			type = 0;
			// 如果条件商不为空
			if(!"".equals(pkst_noid.getText().toString()) && pkst_noid.getText().toString()!=null && !"null".equals(pkst_noid.getText().toString()) 
					&& !"".equals(pkst_mobile.getText().toString())  && pkst_mobile.getText().toString()!=null && !"null".equals(pkst_mobile.getText().toString()) ){
				new Thread(runnable()).start();
			}
			break;

		case R.id.btn_kd_check_send_sms: // 短信接口（发送短信）
			try{
				String pkst_noid_data = pkst_noid.getText().toString();
				//如果为空，报错
				if("".equals(pkst_noid_data)
						|| pkst_noid_data==null
						|| "null".equals(pkst_noid_data)){
					Toast.makeText(getApplicationContext(), "请先扫描二维码！", Toast.LENGTH_SHORT).show();
				}else{
					// The SMS request carries only the waybill number and the common parameters;
					// the server supplies the rest.
					param_ = "&class=com.pz.pz_kd_something.PzKdCheckAction"
							+ "&method=sendtwosmsForClient"
							+ "&pkst_noid=" + ServerUtil.encodeParam(pkst_noid.getText().toString())
							+ ServerUtil.addparams(mContext);
					type = 0;
					new Thread(runnable()).start();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		
		case R.id.btn_kd_check_send_call: // 电话接口（拨打电话）
			String pkst_noid_data = pkst_noid.getText().toString();
			//如果为空，报错
			if("".equals(pkst_noid_data)
					|| pkst_noid_data==null
					|| "null".equals(pkst_noid_data)){
				Toast.makeText(getApplicationContext(), "请先扫描二维码！", Toast.LENGTH_SHORT).show();
			}else{
				//记录拨打电话操作
				param_ = "&class=com.pz.pz_kd_something.PzKdLogAction"
						+ "&method=sendcallForClient"
						+ "&pkst_noid=" + ServerUtil.encodeParam(pkst_noid.getText().toString());
				type = 0;
				new Thread(runnable()).start();
				
				//拨打电话接口
				Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pkst_mobile.getText().toString()));
				startActivity(i);
			}
			break;
			
		case R.id.modify_back: // 返回按钮
			finish();
			break;
		}
	}

	/**
	 * 线程
	 */
	Runnable runnable() {
		// param_ and type are taken here, on the main thread, when the request starts; the reply
		// carries its type in msg.what, so a second request started before this one answers
		// changes neither what this one sends nor how its reply is handled.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread because executeGet blocks; the preference's test-mode flag
			// is passed through with each call.
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			// The snapshotted type travels in msg.what so the handler can pick the right branch
			// for this reply.
			msg.what = type;
			// The Handler is built in a field initializer while the activity is constructed on the
			// main thread, so handleMessage runs there and may touch views.
			handler.sendMessage(msg); // 向Handler发送消息

		}
		};
	}

	/**
	 * 不能在子线程中更新UI，只能在主线程中更新UI
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 更新主线程UI
			String return_data_ = msg.getData().getString("value");
			// msg.what is the type of the request that this reply answers.
			switch (msg.what) {
			// Used by save, SMS and call: only feedback, with no change to the form.
			case 0: // 仅仅提示查询是否成功
				MessageUtil.showToastReturnSucess(return_data_, mContext);
				break;
			// Rebuilds both arrays in reply order. For example, a reply listing two companies
			// gives arrays of length 2 and no preselection, while a reply with one company fills
			// et_com and currentcomidString at once.
			case 11: // 查询所有分公司
				try {
					List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil
							.noShowToastAndReturnData(return_data_, mContext));
					List<String> dataList = new ArrayList<String>();
					List<String> dataidList = new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						Map<String, String> mydatamap = list.get(i);
						dataList.add(mydatamap.get("pkc_name"));//分公司名
						dataidList.add(mydatamap.get("pkc_uiid"));//分公司ID
					}
					areas = dataList.toArray(areas);
					areaid = dataidList.toArray(areaid);
					// Only the single-company case chooses automatically; with several, the user
					// must open the picker before saving.
					if (areaid.length == 1) {  //如果只有一个分公司，默认就是当前分公司
						et_com.setText(areas[0]);
						currentcomidString = areaid[0];
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Fills the read-only fields from the record. Each code is mapped to a label: a
			// missing key shows blank, and an unmapped code shows the unknown label. For example,
			// pkst_state "3" shows the label for code 3, while "2" has no mapping and falls
			// through to 未知状态.
			case 2: // 根据运单号更新数据
				try {
					Map<String, String> datamap_ = JsonHelper.toMap(MessageUtil
							.noShowToastAndReturnData(return_data_, mContext));
					pkst_mobile.setText(datamap_.get("pkst_mobile"));
					et_com.setText(datamap_.get("pkc_name"));
					
					// t is reused for each coded field in turn; each lookup replaces the previous
					// value before it is mapped.
					String t = datamap_.get("pkst_state");
					((TextView)findViewById(R.id.pkst_state)).setText(t==null?"":"1".equals(t)?"取件中":"3".equals(t)?"快递带出或退回":"4".equals(t)?"派单完成":"未知状态");
					t = datamap_.get("pkst_detail_state");
					((TextView)findViewById(R.id.pkst_detail_state)).setText(t==null?"":
						"1".equals(t)?"站点派件中":
						"6".equals(t)?"已分拣，等待放速递易":
						"2".equals(t)?"速递易派件中":
						"3".equals(t)?"上门派件中":
						"4".equals(t)?"约定地点派件中":
						"5".equals(t)?"其他情形":"未知状态");
					t = datamap_.get("pkst_if_readed");
					((TextView) findViewById(R.id.pkst_if_readed)).setText(t==null?"":"0".equals(t)?"未阅":"1".equals(t)?"已阅":"未知状态");
					((TextView) findViewById(R.id.pkst_operateuser)).setText(datamap_.get("pkst_operateuser"));
					((TextView) findViewById(R.id.pkst_time)).setText(datamap_.get("pkst_time"));
					
					t = datamap_.get("pkst_apply_type");
					((TextView) findViewById(R.id.pkst_apply_type)).setText(
							t==null?"":
							"0".equals(t)?"数据错误":
							"1".equals(t)?"预约自取":
							"2".equals(t)?"预约放速递易":
							"3".equals(t)?"预约送件上门":
							"4".equals(t)?"预约代签收":
							"5".equals(t)?"其他":"未知状态");
					((TextView) findViewById(R.id.pkst_apply_time)).setText(datamap_.get("pkst_apply_time"));
					((TextView) findViewById(R.id.pkst_apply_remark)).setText(datamap_.get("pkst_apply_remark"));
					t = datamap_.get("pkst_check_astate");
					((TextView) findViewById(R.id.pkst_check_astate)).setText(
							t==null?"":
						    "0".equals(t)?"未盘点":
						    "1".equals(t)?"已盘点":"未知状态");
					((TextView) findViewById(R.id.pkst_check_atime)).setText(datamap_.get("pkst_check_atime"));
					((TextView) findViewById(R.id.pkst_dealuser)).setText(datamap_.get("pkst_dealuser"));
					((TextView) findViewById(R.id.pkst_dealtime)).setText(datamap_.get("pkst_dealtime"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The company list is always reloaded after a waybill lookup, even if parsing
				// failed.
				refreshareadata();
				break;

			// The boolean from showToastReturnSucess picks the success or the error sound, and
			// then the scanner is reopened so scanning goes on without a tap.
			case 50: // 提示结果并播放提示音，然后继续扫描
				if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
					// A new MediaPlayer is created for every reply and assigned to the same field.
					kdExistVoice = MediaPlayer
							.create(mContext,
									R.raw.kdcheckok);
					kdExistVoice.start();
				} else {
					kdExistVoice = MediaPlayer
							.create(mContext,
									R.raw.kdcheckerror);
					kdExistVoice.start();
				}
				scandata();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 扫描按钮事件
	 */
	private void scandata() {
		Intent intent = new Intent();
		intent.setClass(this, KdScanActivity.class);
		// CLEAR_TOP removes any activities above an existing scanner instance in the task instead
		// of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}
 
	/**
	 * 监听扫描返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Both fields are cleared before the result code is checked, so a cancelled scan also
			// leaves them empty.
			pkst_noid.setText("");
			pkst_mobile.setText("");
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// The scanner returns the decoded text under the "result" extra, and it
					// becomes the new waybill number.
					Bundle bundle = data.getExtras();
					pkst_noid.setText(bundle.getString("result"));
					// The lookup reads the number back from the field, so it queries exactly what
					// the user now sees.
					refreshKdData(pkst_noid.getText().toString());
				}
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 刷新快递数据
	 * 
	 * @param noid
	 */
	public void refreshKdData(String noid) {
		// 获取快递信息
		param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA"
				+ "&method=findKdSomethingForClient"
				+ "&pkst_noid=" + ServerUtil.encodeParam(noid);
		// Type 2 makes the handler fill the form and then reload the company list.
		type = 2;
		new Thread(runnable()).start();
	}

	/**
	 * 刷新所有分公司
	 */
	private void refreshareadata() {
		param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA"
				+ "&method=findKdAllComByBLDForClient"
				+ ServerUtil.addparams(mContext);
		// Type 11 makes the handler rebuild the picker arrays.
		type = 11;
		new Thread(runnable()).start();
	}

	// 语音控件
	private SpeechRecognizer mIat;
	/**
	 * Last return code from startListening; it is shared by the three long-press handlers only to
	 * build their toast.
	 */
	int ret = 0;
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(mContext, "初始化失败,错误码：" + code, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each partial result is appended to the field, which the long press cleared, so the
			// chunks of one dictation add up to the whole text.
			String text = JsonParser.parseIatResult(results.getResultString());
			switch (currentspeeckedit) {
			case 0:
				pkst_mobile.append(text);
				break;
			case 2:
				pkst_noid.append(text);
				break;
			case 3:
				pkst_remark.append(text);
				break;
			default:
				break;
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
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
		public void onError(SpeechError error) {
			Toast.makeText(mContext, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onVolumeChanged(int volume) {
		}
	};

	/**
	 * 参数设置
	 */
	public void setParam() {
		// Passing null to PARAMS first clears earlier settings, so every session starts from the
		// same parameters. VAD_BOS and VAD_EOS are the silence limits in milliseconds before and
		// after speech (4000 and 1000). ASR_PTT "0" asks for results without punctuation, and
		// ASR_AUDIO_PATH saves the recorded audio under external storage.
		mIat.setParameter(SpeechConstant.PARAMS, null);
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				Environment.getExternalStorageDirectory()
						+ "/iflytek/wavaudio.pcm");
	}

	/**
	 * 运单号输入框失去焦点时自动查询
	 */
	private class OnFocusChangeListenerImp implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus triggers the lookup; gaining focus does nothing.
			if (!hasFocus) {
				refreshKdData(pkst_noid.getText().toString());
			}
		}
	}
	
}

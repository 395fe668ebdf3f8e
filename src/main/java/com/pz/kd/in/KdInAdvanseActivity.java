/*
 * Lets a user record a shipment's tracking number, mobile, courier company, handling suggestion,
 * freight, delivery fee and remark, and send them to the server by one of two actions. Each server
 * call runs on its own thread through runnable(), which captures param_ and type and passes the
 * reply to handler with type as msg.what. The handler fills views and may start the next load, so
 * startup runs lookup (2), then company list (11), then suggestion list (3), or begins at 11 when
 * no number came in. The TextWatcher methods keep the mobile in dashed 3-4-4 groups, and both
 * numbers can also be filled by scanning or by press-and-hold dictation.
 */
package com.pz.kd.in;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.KdScanActivity;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.NumberUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class KdInAdvanseActivity extends Activity implements TextWatcher{

private Context mContext; 
	
	//语音控制---开始
	private SpeechRecognizer mIat;
	/**
	 * Says where dictation results go: 0 for the mobile field, 2 for the tracking number field. It
	 * is set by the long press that starts listening and read in onResult.
	 */
	private int currentspeeckedit = 0;
	
	//语音控制---结束
	
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * The mobile format puts a dash at index 3 and at index 8, as in 138-1234-5678. The methods
	 * below write the second index as the literal 8.
	 */
	private static final char SEPARATOR = '-';
	private static final int FIRST_SEPARATOR_POSITION = 3;
	private static final int SECOND_SEPARATOR_POSITION = 7;
	/**
	 * Parallel arrays built from the company list reply: areas[i] is the name shown in the picker
	 * and areaid[i] is its id, so the two must always be rebuilt together.
	 */
	private String[] areas=new String[]{};
	private String[] areaid=new String[]{};
	/**
	 * Id of the chosen company. While it is empty, both submit buttons refuse to send. It is set
	 * by the picker, by the lookup reply, or by the list reply when that reply holds exactly one
	 * company.
	 */
	private String currentcomidString = "";
	/**
	 * Parallel arrays of suggestion texts and their codes, built in handler case 3 in the same way
	 * as areas and areaid.
	 */
	private String[] commoncauses=new String[]{};
	private String[] commoncauseids=new String[]{};
	/**
	 * Sent with every submit as it stands. The submit check does not require it, so it may still
	 * be empty when a request is sent.
	 */
	private String currentcommoncauseid = "";
	
	MediaPlayer kdExistVoice = null;
	
	/**
	 * Set by each caller just before it calls runnable(). The type value becomes msg.what of the
	 * reply.
	 */
	private String param_;
	private int type = 0;// 0为提交  2查询快递号  3处理建议  11快递公司
	
	EditText pkst_noid = null;
	EditText pkst_mobile = null;
	EditText pkst_pay_freight = null;
	EditText pkst_collection_delivery = null;
	EditText pkst_remark = null;
	private TextView et_com = null;
	private TextView et_commoncause = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	    setContentView(R.layout.view_kd_in_advanse);
	    findViewById(R.id.modify_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	    initview();
	}
	

	/**
	 * Clears both numbers and re-enables the send button on every return, a cancelled scan
	 * included. Only a successful return for SCANNIN_GREQUEST_CODE fills in the scanned number and
	 * starts its lookup. Any exception, such as a null data intent, is caught and printed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			pkst_noid.setText("");
			pkst_mobile.setText("");
			findViewById(R.id.btn_kd_send_message).setEnabled(true);
			super.onActivityResult(requestCode, resultCode, data);
		    switch (requestCode) {
		    case SCANNIN_GREQUEST_CODE:
		        if (resultCode == RESULT_OK) {
		            Bundle bundle = data.getExtras();
		            pkst_noid.setText(bundle.getString("result"));
		            refreshKdData(pkst_noid.getText().toString());
		        }
		        break;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the thread that created it and decides what the reply means from msg.what, the type
	 * of the request that the reply answers.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String s;
			String return_data_ = msg.getData().getString("value");
			Map<String, String> datamap_ = new HashMap<String, String>();
			List<Map<String, String>> list;
			List<String> dataList = new ArrayList<String>();
			List<String> dataidList = new ArrayList<String>();
			Map<String, String> mydatamap;
			// Cases 2 and 11 each start the next load, so the startup chain moves forward from
			// inside this handler, one reply at a time.
			switch (msg.what) {
			case 0:
				// Plays the ok or the error sound according to what MessageUtil reports. Then it
				// re-enables both submit buttons, whichever way the request went.
				if(MessageUtil.showToastReturnSucess(return_data_, mContext)){
					kdExistVoice = MediaPlayer.create(mContext,
							R.raw.operateok);
					kdExistVoice.start();
				}else{
					kdExistVoice = MediaPlayer.create(mContext,
							R.raw.operateerror);
					kdExistVoice.start();
				}
				findViewById(R.id.btn_kd_send_message).setEnabled(true);
				findViewById(R.id.btn_kd_delay_money).setEnabled(true);
				break;
			
			case 2:
				s = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				try {
					datamap_ = JsonHelper.toMap(s);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// The mobile, company name and company id are filled in only when the lookup gives
				// a mobile that is not empty or the text "null". If JSON parsing failed above,
				// datamap_ is still the empty map, so nothing is filled in.
				String pkst_mobile_str = datamap_.get("pkst_mobile");
				if(!"".equals(pkst_mobile_str)&&pkst_mobile_str!=null&&!"null".equals(pkst_mobile_str)){
					pkst_mobile.setText(pkst_mobile_str);
					et_com.setText(datamap_.get("pkc_name"));
					currentcomidString = datamap_.get("pkc_ref_uiid");
				}
				// The company list is loaded after the lookup whether or not the lookup matched.
				refreshareadata();
				break;
					
			
			case 3:
				try {
					list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
					// Each text and its code are added at the same index, so commoncauses[i] and
					// commoncauseids[i] stay paired.
					for(int index = 0 ;index<list.size();index++){
						mydatamap = list.get(index);
						dataList.add(mydatamap.get("pkcc_commoncause"));
						dataidList.add(mydatamap.get("pkcc_code"));
					}
					commoncauses = dataList.toArray(commoncauses);
					commoncauseids = dataidList.toArray(commoncauseids);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				try {
					list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
					for(int index = 0 ;index<list.size();index++){
						mydatamap = list.get(index);
						dataList.add(mydatamap.get("pkc_name"));
						dataidList.add(mydatamap.get("pkc_uiid"));
					}
					areas = dataList.toArray(areas);
					areaid = dataidList.toArray(areaid);
					// With exactly one company, it is chosen at once: its name is shown and its id
					// is set without opening the picker. With more than one, any name that the
					// lookup set stays as it is.
					if(areaid.length==1){
						et_com.setText(areas[0]);
						currentcomidString = areaid[0];
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The suggestion list is requested even when the company reply failed to parse,
				// which ends the startup chain.
				refreshKdCommonCauseData();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	
	/**
	 * Starts a lookup only for a number that is not empty and not the text "null". Otherwise
	 * nothing is sent, and this call loads no company or suggestion list. It is called at startup,
	 * after a scan and when the number field loses focus.
	 */
	public void refreshKdData(String pkst_noid){
		if(pkst_noid!=null&&!"".equals(pkst_noid)&&!"null".equals(pkst_noid)){
			param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA" +"&method=findKdSomethingForClient&pkst_noid="+ ServerUtil.encodeParam(pkst_noid);
			type=2;
			new Thread(runnable()).start();
		}
	}
	
	/**
	 * The reply goes to handler case 3, which fills the suggestion picker arrays.
	 */
	public void refreshKdCommonCauseData(){
		param_ = "&class=com.pz.pz_kd_commoncause.Pz_kd_commoncauseA" +"&method=findKdAllCommonCauseForClient";
		type=3;
		new Thread(runnable()).start();
	}
	
	/**
	 * The reply goes to handler case 11, which fills the company picker and then requests the
	 * suggestions.
	 */
	private void refreshareadata() {
		param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA" +"&method=findKdAllComByBLDForClient" + ServerUtil.addparams(mContext);
		type = 11;
		new Thread(runnable()).start();
	}
	
	/**
	 * Made for every request. It takes param_ and type when it is made, so they must be set before
	 * the thread starts, and a later request started before this one answers changes neither.
	 */
	Runnable runnable() {
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread. The reply string, whatever it holds, is passed on under
			// the key "value" and handled on the handler's thread.
			String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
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
	 * Drops all dashes, then splits the digits into the first 3, the next 4 and the rest, adding a
	 * dash after each full group. E.g. "13812345678" gives "138-1234-5678", and "1381234" gives
	 * "138-1234-". Once that result is set into the mobile field, onTextChanged parses length 9 as
	 * case 4 and removes the trailing dash.
	 */
	public String formatphonenumber(String phonenumber){
		//切割电话号码
		String s = phonenumber;
		String firstStr = "";
		String secondStr = "";
		String threeStr = "";
		s = s.replaceAll("-", "");
		if(s.length()<=3){
			firstStr = s;
		}else if(s.length() > 3&&s.length()<=7){
			firstStr = s.substring(0, 3);
			secondStr = s.substring(3,s.length());
		}else if(s.length() > 7){
			firstStr = s.substring(0, 3);
			secondStr = s.substring(3,7);
			threeStr = s.substring(7,s.length());
		}
		return firstStr+(3==firstStr.length()?"-":"")+secondStr+(4==secondStr.length()?"-":"")+threeStr;
	}
	
	
	/**
	 * Called before each startListening. Clearing PARAMS first drops earlier settings, so only the
	 * ones below apply. Punctuation is turned off because results are added straight into the
	 * number fields.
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
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}
	
	
	/**
	 * 语音识别初次初始化
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only failure is reported, with its code. On success nothing happens here.
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(mContext, "初始化失败,错误码：" + code,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Last code returned by startListening, shown in the failure toast.
	 */
	int ret = 0;
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError s) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean islast) {
			// Each part of the result is added to what the field holds, which the long press
			// cleared, so the parts of one dictation add up to the whole number.
			String text = JsonParser.parseIatResult(results.getResultString());
			// An empty part changes neither field.
			if (!"".equals(text)) {
				switch (currentspeeckedit) {
				case 0:
					// The mobile is formatted again with each new part, so the dashes stay at 3
					// and 8 as digits arrive. The tracking number is appended as it comes.
					pkst_mobile.setText(formatphonenumber(pkst_mobile.getText().toString() + text));
					break;
				case 2:
					pkst_noid.append(text);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Do nothing
		
	}
	
	/**
	 * Check each time character change whether phone number has a standard format
	 * @param s inputted text
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field rather than s, so it acts only on pkst_mobile. Each edit made below
		// fires this method again, and each call fixes one fault, so the text settles in steps.
		// E.g. typing "1234" gives case 2 and "123-4", which then parses as 0.
		Editable phoneNumberEditable = pkst_mobile.getText();
		// Deleting a single character at index 3 or 8, which removes a dash, is left alone.
		// Without this check, that dash would be put straight back.
		if (before == 1
				&& (start == FIRST_SEPARATOR_POSITION || start == 8)) {
			return;
		}

		// find a format type that is not standard
		switch (parsePhoneNumber(phoneNumberEditable.toString())) {
		case 1:
			int sparatorIndex = getOneInvalidSeparatorIndex(phoneNumberEditable.toString());
			phoneNumberEditable.delete(sparatorIndex, sparatorIndex + 1);
			break;

		case 2:
			phoneNumberEditable.insert(FIRST_SEPARATOR_POSITION, String.valueOf(SEPARATOR));
			break;
		case 3:
			phoneNumberEditable.insert(8, String.valueOf(SEPARATOR));
			break;
		// E.g. deleting "4" from "123-4" leaves "123-" of length 4, so the trailing dash goes too.
		// Text longer than 13 characters, the length of "138-1234-5678", loses its last character.
		case 4:
			// this case is occur when user is deleting text
			phoneNumberEditable.delete(phoneNumberEditable.length() - 1, phoneNumberEditable.length());
			break;
		case 0:
			// do nothing
			break;
		default:
			// nothing
			break;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Do nothing
		
	}
	
	/**
	 * Check phone number format
	 * @param phoneNumber inputted phone number
	 * @return Integer value indicates the phone number format <br />
	 * -1 : null input <br /> 
	 *  0: correct format <br /> 
	 *  1: incorrect separator (not occur in position 3 and not occur in position 8)<br /> 
	 *  2: missing separator in position 3 <br /> 
	 *  3: missing separator in position 8 <br /> 
	 *  4: trailing separator or too many text 
	 */
	private int parsePhoneNumber(String phoneNumber) {
		if (phoneNumber != null) {
			// The checks run in this order and the first match wins, so a stray dash is removed
			// before any missing one is inserted.
			if (getOneInvalidSeparatorIndex(phoneNumber) != -1) {
				return 1;
			}
			if (phoneNumber.length() > 3
					&& phoneNumber.charAt(FIRST_SEPARATOR_POSITION) != SEPARATOR) {
				return 2;
			}
			if (phoneNumber.length() > 8
					&& phoneNumber.charAt(8) != SEPARATOR) {
				return 3;
			}
			if (phoneNumber.length() == 4 || phoneNumber.length() == 9) {
				return 4;
			}
			if (phoneNumber.length() > 13) {
				return 4;
			}
			return 0;
		}
		return -1;
	}

	/**
	 * Find a wrong separator
	 * @param phoneNumber inputted phone number
	 * @return position in text(-1 if there are no wrong sparator in text)
	 */
	private int getOneInvalidSeparatorIndex(String phoneNumber) {
		if (phoneNumber != null) {
			// Returns the first dash found at any index other than 3 and 8. E.g. "123-4-" gives 5.
			for (int i = 0; i < phoneNumber.length(); i++) {
				if (i != FIRST_SEPARATOR_POSITION && i != 8
						&& phoneNumber.charAt(i) == SEPARATOR) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Creates the recognizer before the dictation listeners can use it, and starts the startup
	 * loads last, after every view is bound.
	 */
	private void initview(){
		Intent intent = getIntent();
		pkst_noid = (EditText)findViewById(R.id.pkst_noid);
		// Leaving the number field looks the number up again, so a typed number can fill in the
		// mobile and company.
		pkst_noid.setOnFocusChangeListener(new OnFocusChangeListenerImp());
		// The number may come from the starting intent. setText does not move focus, so the focus
		// listener does not fire here.
		pkst_noid.setText(intent.getStringExtra("pkst_noid"));
		pkst_mobile = (EditText)findViewById(R.id.pkst_mobile);//手机
		// Only the mobile field gets this activity as its TextWatcher.
		pkst_mobile.addTextChangedListener(this);  
		pkst_pay_freight = (EditText)findViewById(R.id.pkst_pay_freight);//运费金额
		pkst_collection_delivery = (EditText)findViewById(R.id.pkst_collection_delivery);//送货费
		pkst_remark = (EditText)findViewById(R.id.pkst_remark);//备注
		
		et_com= (TextView) findViewById(R.id.et_com);
		et_commoncause= (TextView) findViewById(R.id.et_commoncause);
		findViewById(R.id.btn_select_com).setOnClickListener(new AlertClickListener());
		findViewById(R.id.btn_select_commoncause).setOnClickListener(new AlertCommonCauseClickListener());
		
		// Tapping the root view hides the soft keyboard.
		findViewById(R.id.traceroute_rootview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.traceroute_rootview){
					InputMethodManager imm = (InputMethodManager )getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}

			}
		});
		findViewById(R.id.btn_kd_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KdInAdvanseActivity.this, KdScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		findViewById(R.id.btn_kd_delay_money).setOnClickListener(new View.OnClickListener() {// 提交
			public void onClick(View v) {
				try {
					// A fast repeated tap is refused with a toast. CommonUtils decides what counts
					// as fast.
					if(CommonUtils.isFastDoubleClick3000()){
						Toast.makeText(mContext, "请求已提交，请无连续点击！", Toast.LENGTH_SHORT).show();
					}else{
						String str_noid = pkst_noid.getText().toString();
						// The mobile is sent without dashes, so the check below counts only
						// digits. Typed values are encoded, each as one query value.
						String str_mo = pkst_mobile.getText().toString().replaceAll("-", "");
						param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA" +"&method=kdDelayMoneyToWait" + "&pkst_noid="
						+ ServerUtil.encodeParam(str_noid)+"&pkst_mobile="+ServerUtil.encodeParam(str_mo)+
						"&pkc_ref_uiid="+currentcomidString+"&currentcommoncauseid="+currentcommoncauseid+
						"&pkst_pay_freight="+ServerUtil.encodeParam(pkst_pay_freight.getText().toString())+
						"&pkst_collection_delivery="+ServerUtil.encodeParam(pkst_collection_delivery.getText().toString())+
						"&pkst_remark="+ServerUtil.encodeParam(pkst_remark.getText().toString())+ServerUtil.addparams(mContext);
						type =0;
						// Sends only with a number of at least 10 characters, a mobile of at least
						// 11 digits that NumberUtil accepts, and a chosen company. E.g.
						// "138-1234-5678" becomes "13812345678", which is 11 digits. The button
						// stays disabled until the type 0 reply re-enables it.
						if(!"".equals(str_noid)&&str_noid!= null&&!"null".equals(str_noid)&&
							str_noid.length()>=10&&!"".equals(str_mo)&&
							str_mo!= null&&!"null".equals(str_mo)&&str_mo.length()>=11&&
							NumberUtil.isMobile(str_mo)&&!"".equals(currentcomidString)){
							new Thread(runnable()).start();
							findViewById(R.id.btn_kd_delay_money).setEnabled(false);
						}else{
							kdExistVoice = MediaPlayer.create(mContext,
									R.raw.operateerror);
							kdExistVoice.start();
							Toast.makeText(mContext, "快递单号、手机号、快递公司信息不能为空！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Sends the same fields, after the same checks, to sendTaskMessage on another server
		// class. onActivityResult also re-enables this button.
		findViewById(R.id.btn_kd_send_message).setOnClickListener(new View.OnClickListener() {// 提交
			public void onClick(View v) {
				try {
					if(CommonUtils.isFastDoubleClick3000()){
						Toast.makeText(mContext, "请求已提交，请无连续点击！", Toast.LENGTH_SHORT).show();
					}else{
						String str_noid = pkst_noid.getText().toString();
						String str_mo = pkst_mobile.getText().toString().replaceAll("-", "");
						param_ = "&class=com.pz.pz_kd_something.PzKdInAction" +"&method=sendTaskMessage" + "&pkst_noid="
						+ ServerUtil.encodeParam(str_noid)+"&pkst_mobile="+ServerUtil.encodeParam(str_mo)+
						"&pkc_ref_uiid="+currentcomidString+"&currentcommoncauseid="+currentcommoncauseid+
						"&pkst_pay_freight="+ServerUtil.encodeParam(pkst_pay_freight.getText().toString())+
						"&pkst_collection_delivery="+ServerUtil.encodeParam(pkst_collection_delivery.getText().toString())+
						"&pkst_remark="+ServerUtil.encodeParam(pkst_remark.getText().toString())+ServerUtil.addparams(mContext);
						type =0;
						if(!"".equals(str_noid)&&str_noid!= null&&!"null".equals(str_noid)&&
							str_noid.length()>=10&&!"".equals(str_mo)&&
							str_mo!= null&&!"null".equals(str_mo)&&str_mo.length()>=11&&
							NumberUtil.isMobile(str_mo)&&!"".equals(currentcomidString)){
							new Thread(runnable()).start();
							findViewById(R.id.btn_kd_send_message).setEnabled(false);
						}else{
							kdExistVoice = MediaPlayer.create(mContext,
									R.raw.operateerror);
							kdExistVoice.start();
							Toast.makeText(mContext, "快递单号、手机号、快递公司信息不能为空！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

		// A long press clears the number, points results at it (2) and starts listening. Releasing
		// the button stops listening, in the touch listener below.
		findViewById(R.id.iat_pkst_noid).setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if (v.getId() == R.id.iat_pkst_noid) {
					currentspeeckedit = 2;
					pkst_noid.setText("");
					setParam();
					ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {
						Toast.makeText(mContext, "听写失败,错误码：" + ret,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "开始听写", Toast.LENGTH_SHORT)
								.show();
					}
				}
				return false;
			}
		});
		
		findViewById(R.id.iat_pkst_noid).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 松开时停止听写
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (v.getId() == R.id.iat_pkst_noid) {
						mIat.stopListening();
					}
				}
				return false;
			}
		});
		// Same as the number button, but it clears the mobile and points results at it (0).
		findViewById(R.id.iat_pkst_mobile).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (v.getId() == R.id.iat_pkst_mobile) {
							currentspeeckedit = 0;
							pkst_mobile.setText("");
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
						return true;
					}
				});

		findViewById(R.id.iat_pkst_mobile).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 松开时停止听写
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (v.getId() == R.id.iat_pkst_mobile) {
								mIat.stopListening();
							}
						}
						return false;
					}
				});
		
		// Starts the load chain. With a number from the intent, it runs lookup, then companies,
		// then suggestions; without one, it runs companies, then suggestions.
		if (!"".equals(pkst_noid.getText().toString())) {
			refreshKdData(pkst_noid.getText().toString());
		} else {
			refreshareadata();
		}
		
	}
	
	/**
	 * Lists the company names loaded so far; until the company reply arrives, areas is empty and
	 * the dialog has no items. The chosen index picks the matching id from areaid.
	 */
	class AlertClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(KdInAdvanseActivity.this)
			.setTitle(
					"选择快递公司")
			.setItems(areas,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									et_com.setText(areas[which]);
									currentcomidString = areaid[which];
									dialog.dismiss();
								}
							}).show();
		}	
	}
	
	/**
	 * Works like the company picker, over commoncauses and commoncauseids, which stay empty until
	 * the case 3 reply arrives.
	 */
	class AlertCommonCauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(KdInAdvanseActivity.this)
			.setTitle(
					"选择处理建议")
			.setItems(commoncauses,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									et_commoncause.setText(commoncauses[which]);
									currentcommoncauseid = commoncauseids[which];
									dialog.dismiss();
								}
							}).show();
		}
		
	}
	
	
	private class OnFocusChangeListenerImp implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The lookup runs only when focus leaves the field, and refreshKdData then skips an
			// empty number.
			if(!hasFocus){
				refreshKdData(pkst_noid.getText().toString());
			}
		}
	}
	
}

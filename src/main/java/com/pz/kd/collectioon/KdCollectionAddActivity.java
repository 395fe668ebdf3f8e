/*
 * Builds a screen for recording one collected parcel: tracking number, two phone numbers, a count,
 * a courier company, a payment type and a remark. Values can be typed, filled from a
 * KdScanActivity scan, or dictated through an iFlytek SpeechRecognizer while a mic button is held.
 * Each server call follows one pattern: set param_ and type, then start a thread from runnable(),
 * whose reply reaches handler and is dispatched on type (0 save, 2 lookup by tracking number, 11
 * company list). Choices made in SelectActivity come back through onActivityResult and set
 * currentcomidString or currentpaytype, which the next save sends.
 */
package com.pz.kd.collectioon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.Global;
import com.jalrera.activity.SelectActivity;
import com.jalrera.bean.AlertDialogItem;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.speech.util.JsonParser;
import com.iflytek.speech.util.ParamSet;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.KdScanActivity;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class KdCollectionAddActivity extends Activity {
	/**
	 * Request code for the scanner; onActivityResult acts on it only together with RESULT_OK.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private Context mContext;
	/**
	 * Selects which field dictation goes to: 0 tracking number, 1 sender phone, 2 receiver phone,
	 * 5 count; onResult drops text for any other value.
	 */
	private int currentspeeckedit = 0;
	/**
	 * Company id sent as pkc_ref_uiid on save, unencoded; it stays empty until a company is picked
	 * in SelectActivity.
	 */
	private String currentcomidString = "";
	/**
	 * Company names from the type-11 reply, parallel by index to areaid.
	 */
	private String[] areas = {};
	private String[] areaid = {};
	/**
	 * Payment code sent as pksj_payment; the default "1" matches the label onCreate shows first.
	 */
	private String currentpaytype = "1";
	/**
	 * Fixed payment labels and their codes, paired by index; AlertClickListener_ builds its picker
	 * items from them.
	 */
	private String[] areas_ = { "寄付", "到付", "其他" };
	private String[] areaid_ = { "1", "2", "3" };
	private TextView pksj_payment;
	/**
	 * Items handed to SelectActivity; each picker rebuilds the list before opening, so the company
	 * and payment pickers never share stale entries.
	 */
	private ArrayList<AlertDialogItem> alertDialogItems;
	private TextView et_com;
	/**
	 * Sound-cue player, replaced by a new MediaPlayer each time a cue plays.
	 */
	MediaPlayer kdExistVoice;
	/**
	 * Kind of the next request, read by runnable() when the worker is built; it also selects the
	 * handler branch.
	 */
	private int type = 0;
	EditText pksj_noid = null;
	EditText pksj_mobile = null;
	EditText pksj_destmobile = null;
	EditText pksj_count = null;
	EditText pksj_remark = null;

	/**
	 * Query string for the next request, assigned by the caller just before runnable() is called.
	 */
	private String param_;

	/**
	 * Worker for every request: param_ and type are taken when it is made, so both must be set
	 * before the thread is started. The reply is passed to handler under the key "value", with
	 * the request's type in msg.what.
	 */
	Runnable runnable() {
		// Copying the fields into locals fixes this request's values, so a later request that
		// changes type or param_ before this thread runs cannot alter it.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		public void run() {

			// Blocking network call, kept off the main thread; the preference flag picks the test
			// or work mode of ServerUtil.
			String return_data_ = ServerUtil
					.executeGet(
							param_,
							SysPreference.getInstance(mContext)
									.isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			msg.what = type;
			// handler was created with the activity on the main thread, so handleMessage runs
			// there and may touch views.
			handler.sendMessage(msg);
		}

		};
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			// The handler branches on the type of the request that produced the reply.
			switch (msg.what) {
			case 0:
				// Success is found by a substring search of the raw reply; on success the five
				// entry fields are cleared but company and payment stay, so they carry over to the
				// next parcel.
				if (return_data_.indexOf("\"success\":true") != -1) {
					Toast.makeText(getApplicationContext(), "数据提交成功，请继续添加！",
							Toast.LENGTH_SHORT).show();
					pksj_noid.setText("");
					pksj_mobile.setText("");
					pksj_destmobile.setText("");
					pksj_count.setText("");
					pksj_remark.setText("");
					// A fresh player is created for every cue and stored in kdExistVoice.
					kdExistVoice = MediaPlayer
							.create(mContext, R.raw.operateok);
					kdExistVoice.start();
				} else {
					Toast.makeText(getApplicationContext(),
							"数据提交失败，请重启或联系管理员！", Toast.LENGTH_SHORT).show();
					kdExistVoice = MediaPlayer
							.create(mContext,
									R.raw.operateerror);
					kdExistVoice.start();
				}

				break;
			case 2:

				Map<String, String> datamap_;
				try {
					// The reply goes through MessageUtil before parsing; a JSONException is only
					// printed, leaving every field as it was.
					datamap_ = JsonHelper.toMap(MessageUtil.showToastAndReturnData(return_data_,
							mContext));

					String pkst_mobile_str = datamap_.get("pksj_mobile");
					// An empty, null or literal "null" sender phone means no stored record, so
					// nothing on the form changes.
					if ("".equals(pkst_mobile_str) || pkst_mobile_str == null
							|| "null".equals(pkst_mobile_str)) {

					} else {
						pksj_mobile.setText(datamap_.get("pksj_mobile"));
						pksj_destmobile.setText(datamap_
								.get("pksj_destmobile"));
						pksj_count.setText(datamap_.get("pksj_count"));
						et_com.setText(datamap_.get("pkc_name"));
						// Maps the stored code to a label: "1" and "2" get their own labels, and
						// anything else, including a missing value, shows the third label. Only
						// the label changes; currentpaytype keeps its value.
						pksj_payment
								.setText("1".equals(datamap_
										.get("pksj_payment")) ? "寄付"
										: "2".equals(datamap_
												.get("pksj_payment")) ? "到付"
												: "其他");
						pksj_remark
								.setText(datamap_.get("pksj_remark") == null ? ""
										: datamap_.get("pksj_remark"));

						kdExistVoice = MediaPlayer.create(mContext,
								R.raw.kdexist);
						kdExistVoice.start();
						Toast.makeText(getApplicationContext(),
								"该收件已经存在，无需再次添加！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 11:
				List<Map<String, String>> list;
				try {
					list = JsonHelper.toMapList(MessageUtil.showToastAndReturnData(return_data_,
							mContext));
					List<String> dataList = new ArrayList<String>();
					List<String> dataidList = new ArrayList<String>();
					// Collects pkc_name and pkc_uiid of each entry into two lists in the same
					// order, so index i names and identifies the same company.
					for (int index = 0; index < list.size(); index++) {
						Map<String, String> mydatamap = list.get(index);
						dataList.add(mydatamap.get("pkc_name"));
						dataidList.add(mydatamap.get("pkc_uiid"));
					}

					areas = dataList.toArray(areas);
					areaid = dataidList.toArray(areaid);
					alertDialogItems = new ArrayList<AlertDialogItem>();
					for (int i = 0; i < areas.length; i++) {
						AlertDialogItem alertDialogItem = new AlertDialogItem();
						alertDialogItem.setItemContent(areas[i]);
						alertDialogItem.setItemId(areaid[i]);
						alertDialogItems.add(alertDialogItem);
					}
					Intent intent = new Intent(mContext, SelectActivity.class);
					intent.putExtra("items", alertDialogItems);
					// The chosen company returns to onActivityResult under REQ_FOR_BLD_CHECK.
					startActivityForResult(intent, Global.REQ_FOR_BLD_CHECK);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_collection_add);
		findViewById(R.id.modify_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						KdCollectionAddActivity.this.finish();
					}
				});
		// Player created up front; the handler replaces it whenever a cue plays.
		kdExistVoice = MediaPlayer
				.create(this, R.raw.kdexist);

		pksj_noid = (EditText) findViewById(R.id.pksj_noid);
		// Leaving the tracking number field looks that number up, so an existing record fills the
		// form before saving.
		pksj_noid.setOnFocusChangeListener(new OnFocusChangeListenerImp());
		pksj_mobile = (EditText) findViewById(R.id.pksj_mobile);
		// Phone and count fields get a numeric keyboard.
		pksj_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);

		pksj_destmobile = (EditText) findViewById(R.id.pksj_destmobile);
		pksj_destmobile.setInputType(InputType.TYPE_CLASS_NUMBER);

		pksj_count = (EditText) findViewById(R.id.pksj_count);
		pksj_count.setInputType(InputType.TYPE_CLASS_NUMBER);

		pksj_remark = (EditText) findViewById(R.id.pksj_remark);

		// Tapping the background hides the soft keyboard.
		findViewById(R.id.traceroute_rootview).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.traceroute_rootview) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});

		Button btn_kd_scan = (Button) findViewById(R.id.btn_kd_scan);
		btn_kd_scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(KdCollectionAddActivity.this,
						KdScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The scanned code returns to onActivityResult under SCANNIN_GREQUEST_CODE.
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});

		findViewById(R.id.btn_kd_collection_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A second tap within the guard interval only shows a toast and sends
						// nothing.
						if (CommonUtils.isFastDoubleClick500()) {
							Toast.makeText(mContext, "请求已提交，请无连续点击！",
									Toast.LENGTH_SHORT).show();
						} else {

							try {
								// Text fields are URL-encoded through ServerUtil.encodeParam; the
								// company id and payment code are appended as they are, followed
								// by the parameters ServerUtil.addparams adds.
								param_ = "&class=com.pz.pz_kd_shoujian.Pz_kd_shoujianA&method=saveKdCollectionForClient"
										+ "&pksj_noid="
										+ ServerUtil.encodeParam(pksj_noid.getText().toString())
										+ "&pksj_mobile="
										+ ServerUtil.encodeParam(pksj_mobile.getText().toString())
										+ "&pksj_destmobile="
										+ ServerUtil.encodeParam(pksj_destmobile.getText().toString())
										+ "&pksj_count="
										+ ServerUtil.encodeParam(pksj_count.getText().toString())
										+ "&pkc_ref_uiid="
										+ currentcomidString
										+ "&pksj_payment="
										+ currentpaytype
										+ "&pksj_remark="
										+ ServerUtil.encodeParam(pksj_remark.getText().toString())
										+ ServerUtil.addparams(mContext);
								// type must be set before runnable() is called, since the worker
								// takes it at construction.
								type = 0;
								// The save is sent only when a tracking number is present and is
								// not the text "null"; otherwise the tap has no visible effect.
								if (!"".equals(pksj_noid.getText().toString())
										&& pksj_noid.getText().toString() != null
										&& !"null".equals(pksj_noid.getText()
												.toString())) {
									new Thread(runnable()).start();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});

		findViewById(R.id.btn_select_com).setOnClickListener(
				new AlertClickListener());
		et_com = (TextView) findViewById(R.id.et_com);

		findViewById(R.id.btn_select_pksj_payment).setOnClickListener(
				new AlertClickListener_());

		pksj_payment = (TextView) findViewById(R.id.pksj_payment);
		pksj_payment.setText("寄付");

		// Long press picks the target field, clears it, configures mIat and starts listening; the
		// return code is kept in ret and shown in a toast on failure.
		findViewById(R.id.iat_pksj_noid).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (v.getId() == R.id.iat_pksj_noid) {
							currentspeeckedit = 0;
							pksj_noid.setText("");
							ParamSet.setParam(mIat);
							ret = mIat.startListening(recognizerListener);
							if (ret != ErrorCode.SUCCESS) {
								Toast.makeText(mContext, "听写失败,错误码：" + ret,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "开始听写",
										Toast.LENGTH_SHORT).show();
							}

						}
						// Returning false leaves the press unconsumed, so the view's other
						// handling still runs.
						return false;
					}
				});

		// Lifting the finger stops listening, so dictation lasts only while the button is held;
		// returning false keeps events flowing to the long-click detection.
		findViewById(R.id.iat_pksj_noid).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if ((event.getAction() == MotionEvent.ACTION_UP)) {
							if (v.getId() == R.id.iat_pksj_noid) {
								mIat.stopListening();
							}
						}
						return false;
					}
				});

		findViewById(R.id.iat_pksj_mobile).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (v.getId() == R.id.iat_pksj_mobile) {
							currentspeeckedit = 1;
							pksj_mobile.setText("");
							ParamSet.setParam(mIat);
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

		findViewById(R.id.iat_pksj_mobile).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if ((event.getAction() == MotionEvent.ACTION_UP)) {
							if (v.getId() == R.id.iat_pksj_mobile) {
								mIat.stopListening();
							}
						}
						return false;
					}
				});

		findViewById(R.id.iat_pksj_destmobile).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (v.getId() == R.id.iat_pksj_destmobile) {
							currentspeeckedit = 2;
							pksj_destmobile.setText("");
							ParamSet.setParam(mIat);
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

		findViewById(R.id.iat_pksj_destmobile).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if ((event.getAction() == MotionEvent.ACTION_UP)) {
							if (v.getId() == R.id.iat_pksj_destmobile) {
								mIat.stopListening();
							}
						}
						return false;
					}
				});

		findViewById(R.id.iat_pksj_count).setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (v.getId() == R.id.iat_pksj_count) {
							// Count uses code 5, matching its case in onResult.
							currentspeeckedit = 5;
							pksj_count.setText("");
							ParamSet.setParam(mIat);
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

		findViewById(R.id.iat_pksj_count).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if ((event.getAction() == MotionEvent.ACTION_UP)) {
							if (v.getId() == R.id.iat_pksj_count) {
								mIat.stopListening();
							}
						}
						return false;
					}
				});

		// 语音
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK) {
			// A scan clears the number, phone and count fields, but not the remark, then puts the
			// scanned code in and looks it up as type 2.
			pksj_noid.setText("");
			pksj_mobile.setText("");
			pksj_destmobile.setText("");
			pksj_count.setText("");

			Bundle bundle = data.getExtras();
			pksj_noid.setText(bundle.getString("result"));
			// 判断收件是否存在
			refreshKdData(pksj_noid.getText().toString());
		}

		// Picker results are applied only on RESULT_OK; the item's content becomes the label and
		// its id the value sent on save.
		if (requestCode == Global.REQ_FOR_BLD_CHECK) {
			if (resultCode == Activity.RESULT_OK) {
				AlertDialogItem item = (AlertDialogItem) data
						.getSerializableExtra("alertDialogItem");
				et_com.setText(item.getItemContent());
				currentcomidString = item.getItemId();
			}
		} else if ((requestCode == Global.REQ_FOR_PAY_CHECK)) {
			if (resultCode == Activity.RESULT_OK) {
				AlertDialogItem item = (AlertDialogItem) data
						.getSerializableExtra("alertDialogItem");
				pksj_payment.setText(item.getItemContent());
				currentpaytype = item.getItemId();
			}
		}
	}

	/**
	 * Looks up a tracking number as a type-2 request; the handler fills the form only if the
	 * server returns a record.
	 */
	public void refreshKdData(String pksj_noid) {
		param_ = "&class=com.pz.pz_kd_shoujian.Pz_kd_shoujianA&method=findShoujianForClient&pksj_noid="
				+ ServerUtil.encodeParam(pksj_noid);
		type = 2;
		new Thread(runnable()).start();
	}

	/**
	 * Fetches the company list as a type-11 request; the picker opens only after the reply
	 * arrives.
	 */
	private void refreshareadata() {
		param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA&method=findKdAllComByBLDForClient"
				+ ServerUtil.addparams(mContext);
		type = 11;
		new Thread(runnable()).start();
	}

	/**
	 * Company button: every press queries the server again before showing the picker.
	 */
	class AlertClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			refreshareadata();
		}
	}

	/**
	 * Payment button: builds the picker from the fixed arrays with no server call.
	 */
	class AlertClickListener_ implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			alertDialogItems = new ArrayList<AlertDialogItem>();
			for (int i = 0; i < areas_.length; i++) {
				AlertDialogItem alertDialogItem = new AlertDialogItem();
				alertDialogItem.setItemContent(areas_[i]);
				alertDialogItem.setItemId(areaid_[i]);
				alertDialogItems.add(alertDialogItem);
			}
			Intent intent = new Intent(mContext, SelectActivity.class);
			intent.putExtra("items", alertDialogItems);
			startActivityForResult(intent, Global.REQ_FOR_PAY_CHECK);
		}
	}

	private class OnFocusChangeListenerImp implements
			View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus does nothing; only losing it starts a lookup, even when the field is
			// empty.
			if (hasFocus) {

			} else {
				refreshKdData(pksj_noid.getText().toString());
			}

		}

	}

	/**
	 * Recognizer created at the end of onCreate; the mic listeners use it only when pressed later.
	 */
	private SpeechRecognizer mIat;
	/**
	 * Return code of the last startListening call, shared by the four mic buttons.
	 */
	int ret = 0;
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only a failed initialization is reported, with its error code.
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(mContext, "初始化失败,错误码：" + code,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Speech state changes are shown as toasts; onResult routes the text using currentspeeckedit.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(mContext, "开始说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SpeechError error) {
			// The error's description is shown as the toast text.
			Toast.makeText(mContext, error.getPlainDescription(true),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			Toast.makeText(mContext, "结束说话", Toast.LENGTH_SHORT).show();
		}

		// Every partial result is appended to the target field, which the long press cleared, so
		// a phrase split across several callbacks is kept whole.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			switch (currentspeeckedit) {
			case 0:
				pksj_noid.append(text);
				break;
			case 1:
				pksj_mobile.append(text);
				break;
			case 2:
				pksj_destmobile.append(text);
				break;
			case 5:
				pksj_count.append(text);
				break;
			default:
				break;
			}
		}

		// Volume and generic events are ignored.
		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

	};
}

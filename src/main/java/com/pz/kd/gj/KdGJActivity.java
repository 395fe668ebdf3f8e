/*
 * Collects recipient mobile numbers for a batch parcel notice, lets the user pick an SMS template
 * and a courier company, and sends them all to the server in one request. Numbers can be typed,
 * added with Enter or dictated by press-and-hold speech; they are auto-formatted to the dashed
 * 3-4-4 form. Each number is kept in three places that are updated together: the newline-joined
 * currentmobile string, a row in the list layout, and the list saved through MyPreference. Server
 * calls set param_ and type, then start a worker from runnable(), and handler dispatches each
 * reply on that type: 0 for the send, 1 for templates, 11 for companies. Once five characters are
 * typed, a dropdown offers matching numbers from the history of sent numbers.
 */
package com.pz.kd.gj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.activity.SelectActivity;
import com.jalrera.bean.AlertDialogItem;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.speech.util.JsonParser;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.list.KdListActivity;
import com.pz.kd.sms.SmsManagePageActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;
import com.pz.set.KdBldSetActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The activity is its own TextWatcher, so onTextChanged below reformats the number field as the
 * user types; initview attaches it.
 */
public class KdGJActivity extends BaseActivity implements TextWatcher {
	private Context mContext;
	private Button btn_select_com;//选择快递公司

	/**
	 * In the dashed form the first dash sits at index 3 and the second at index 8
	 * (SECOND_SEPARATOR_POSITION + 1); for example 138-1234-5678 is 13 characters long for 11
	 * digits.
	 */
	private static final char SEPARATOR = '-';
	private static final int FIRST_SEPARATOR_POSITION = 3;
	private static final int SECOND_SEPARATOR_POSITION = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.g_kd_main);
		findViewById(R.id.modify_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						KdGJActivity.this.finish();
					}
				});
		initview();// 初始化
		btn_select_com=(Button) findViewById(R.id.btn_select_com);
		btn_select_com.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click fetches the company list again; the reply arrives as type 11, and
				// initComDataList then opens the picker.
				refreshareadata();
			}
		}); //添加单击事件查询快递公司
	}

	private EditText pkst_mobile = null;// 新增手机号码
	private TextView tv_kd_gj_number = null;// 新增手机号码录入数量

	private TextView pkst_sms_content = null;// 短信模板内容
	/**
	 * An empty string means no template has been chosen yet; the send button checks for this.
	 */
	private String currentsmscode = "";// 当前选择的短信模板

	/**
	 * 初始化界面
	 */
	private void initview() {
		pkst_mobile = (EditText) findViewById(R.id.pkst_mobile);

		// The phone input type brings up a keypad that can also enter the dash the formatter
		// relies on.
		pkst_mobile.setInputType(InputType.TYPE_CLASS_PHONE);//弹出输入键盘
		pkst_mobile.setOnKeyListener(onKeyListener); //监听回车键事件

		pkst_mobile.addTextChangedListener(this);

		tv_kd_gj_number = (TextView) findViewById(R.id.tv_kd_gj_number);
		// 手机号码列表布局
		_LinearLayout = (LinearLayout) findViewById(R.id.mobile_list_layout);
		// 初始化数据
		String[] mobiles = MyPreference.getInstance(mContext)
				.getPkstMobileList().split("\n");
		tv_kd_gj_number.setText("已录入：" + mobiles.length + "条");
		// Rebuilds currentmobile from the saved list and adds one row per number. addMobile_
		// inserts each row at index 0, so the last saved number ends up at the top.
		for (int i = 0; i < mobiles.length; i++) {
			if ("".equals(currentmobile))
				currentmobile = mobiles[i];
			else
				currentmobile = currentmobile + "\n" + mobiles[i];

			addMobile_(mobiles[i]);
		}

		pkst_sms_content = (TextView) findViewById(R.id.pkst_sms_content);

		// 清空手机号码列表
		findViewById(R.id.btn_clear_pkst_mobile_list).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick500()) {
							// 防止重复提交
							Toast.makeText(mContext, "请求已提交，请勿连续点击！",
									Toast.LENGTH_SHORT).show();// 请不要连续点击
						} else {
							new AlertDialog.Builder(mContext)
									.setTitle("清空信息")
									.setMessage("确认清空当前已录入的快递信息？")
									.setPositiveButton(
											"清空",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													_LinearLayout
															.removeAllViews();
													// Clearing empties the rows, the string and the
													// saved list together, so all three stay in step.
													currentmobile = "";
													MyPreference.getInstance(
															mContext)
															.SetPkstMobileList(
																	"");
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					}
				});

		findViewById(R.id.btn_select_sms).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// smstitle stays an empty array until the template reply has reached
						// initsmsdata.
						if (smstitle == null || smstitle.length <= 0) {
							showToastText("暂无模版！");
							return;
						}

						// Title i is paired with code i. Both arrays are filled in the same loop,
						// so their indexes match.
						alertDialogItems = new ArrayList<AlertDialogItem>();
						for (int i = 0; i < smstitle.length; i++) {
							AlertDialogItem item = new AlertDialogItem();
							item.setItemContent(smstitle[i]);
							item.setItemId(smscode[i]);
							alertDialogItems.add(item);
						}

						// SelectActivity hands the chosen item back to onActivityResult under
						// REQ_FOR_SMS_MOBAN_CHECK.
						Intent intent = new Intent(mContext,
								SelectActivity.class);
						intent.putExtra("items", alertDialogItems);
						KdGJActivity.this
								.startActivityForResult(
										intent,
										Global.REQ_FOR_SMS_MOBAN_CHECK);

					}
				});

		findViewById(R.id.btn_set_sms).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(KdGJActivity.this,
								SmsManagePageActivity.class);
						KdGJActivity.this.startActivity(intent);
					}
				});

		// Fetches the templates as soon as the screen is built; the reply comes back as type 1.
		refreshsmsdata();

		findViewById(R.id.iat_pkst_mobile).setOnLongClickListener(
				new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						if (view.getId() == R.id.iat_pkst_mobile) {
							// Mode 0 makes onResult append the recognized text to pkst_mobile, and
							// clearing the field first means the dictation starts from empty.
							currentspeeckedit = 0;
							pkst_mobile.setText("");

							setParam();// 设置参数
							// startListening returns an error code that is compared with
							// ErrorCode.SUCCESS; the toast shows the code on failure.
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
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Lifting the finger stops listening, which gives press-and-hold
						// dictation. Returning false lets the view handle the touch itself, so the
						// long press can still be detected.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (v.getId() == R.id.iat_pkst_mobile) {
								mIat.stopListening();
							}
						}
						return false;
					}
				});

		// 提交
		findViewById(R.id.btn_kd_gj_commit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 13 is the length of a complete dashed number, so a partial entry is
						// refused.
						if ("".equals(pkst_mobile.getText().toString())
								|| pkst_mobile.getText().toString().length() != 13) {
							// 手机号码是13位的
							Toast.makeText(mContext, "请先录入正确的收件人手机号",
									Toast.LENGTH_SHORT).show();
						} else {
							// Unlike the clear button, a repeated tap here is ignored without a
							// toast.
							if (!CommonUtils.isFastDoubleClick3000()) {
								addMobile();
							}
						}
					}
				});

		// 短信发送
		findViewById(R.id.btn_kd_sms_send).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A send needs both a template id and a company id chosen from their
						// pickers.
						if ("".equals(currentsmscode)) {
							Toast.makeText(mContext, "请先选择发送的短信模板！",
									Toast.LENGTH_SHORT).show();
						} else if("".equals(currentcomidString)){
							Toast.makeText(mContext, "请先选择发送的快递公司，如无法选择请先去业务设置中绑定快递公司！",
									Toast.LENGTH_SHORT).show();
						} else {
							if (CommonUtils.isFastDoubleClick3000()) {
								// 防止重复提交
								Toast.makeText(mContext, "请求已提交，请勿连续点击！",
										Toast.LENGTH_SHORT).show();// 请勿连续点击
							} else {
								new AlertDialog.Builder(mContext)
										.setTitle("群发快递通知")
										.setMessage("确认群发快递通知信息？")
										.setPositiveButton(
												"发送",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														System.out
																.println("currentmobile="
																		+ currentmobile);
														System.out
																.println("currentmobile="
																		+ currentmobile
																				.replaceAll(
																						"\n",
																						",")
																				.replaceAll(
																						"-",
																						""));
														// Dashes are stripped and newlines become commas.
														// The list is sent as one encoded query value.
														param_ = "&class=com.pz.pz_kd_something.PzKdInAction&method=saveKdSomethingForClient_batch&pkst_mobile_list="
																+ ServerUtil.encodeParam(currentmobile
																		.replaceAll(
																				"\n",
																				",")
																		.replaceAll(
																				"-",
																				""))
																+ "&pkm_uiid="
																+ currentsmscode
																+ "&pkc_ref_uiid="
																+ currentcomidString
																+ ServerUtil
																		.addparams(mContext);
														// type tells the shared handler how to read the
														// reply. It must be set before the thread starts,
														// which takes it and hands it on with the reply.
														type = 0;
														// The send button stays disabled until handler case
														// 0 re-enables it, whatever the reply.
														findViewById(
																R.id.btn_kd_sms_send)
																.setEnabled(
																		false);// 禁止按钮在执行期间继续使用

														new Thread(runnable())
																.start();// 执行
														// The numbers sent join the history that the dropdown offers.
														initDatas();
														// initDatas loads the saved history first if datas
														// is empty. Blank entries and numbers already
														// present are skipped, so the history holds each
														// number once.
														for (String mobile : currentmobile.split("\n")) {
															if (!"".equals(mobile) && !datas.contains(mobile)) {
																datas.add(mobile);
															}
														}
														MyPreference.getInstance(mContext)
																.SetLocalMobileList(
																		new HashSet<String>(datas));
														// The list stays until the server answers; the
														// handler clears it only on success, so a failed
														// send keeps it for another try.
													}
												}).setNegativeButton("取消", null)
										.show();
							}
						}
					}
				});

		// 查看读取状态
		findViewById(R.id.btn_read_state).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(KdGJActivity.this,
								KdListActivity.class);
						KdGJActivity.this.startActivity(intent);
					}
				});

		mIat = SpeechRecognizer.createRecognizer(this, mInitListener); // 语音听写（单例模式）
	}

	// 手机号码录入集合
	private LinearLayout _LinearLayout = null;
	/**
	 * Newline-joined dashed numbers, kept equal to the saved list and to the rows shown.
	 */
	private String currentmobile = "";
	/**
	 * Parallel arrays filled by initsmsdata; index i of one matches index i of the other.
	 */
	private String[] smstitle = new String[0], smscode = new String[0];// 当前选择的短信标题标题，短信模版编码

	// 添加手机号码
	private void addMobile() {
		// 如果_LinearLayout为空，获取布局控件
		if (_LinearLayout == null) {
			_LinearLayout = (LinearLayout) findViewById(R.id.mobile_list_layout);
		}

		// A lone newline, as left by Enter, or an empty field adds nothing.
		if ("\n".equals(pkst_mobile.getText().toString())
				|| "".equals(pkst_mobile.getText().toString()))
			return;

		// 检测数据是否重复
		String[] mobileString = MyPreference.getInstance(mContext)
				.getPkstMobileList().split("\n");
		// The duplicate check compares the exact dashed text against the saved list, which
		// addMobile keeps equal to currentmobile.
		for (int index = 0; index < mobileString.length; index++) {
			if (pkst_mobile.getText().toString().equals(mobileString[index])) {
				Toast.makeText(mContext, "此手机号码已经添加", Toast.LENGTH_LONG).show();
				pkst_mobile.setText("");
				return;
			}
		}

		if ("".equals(currentmobile))
			currentmobile = pkst_mobile.getText().toString();
		else
			currentmobile += "\n" + pkst_mobile.getText().toString();

		// The count comes from the joined string after the append, so the number just added is
		// included.
		String[] mobiles = currentmobile.split("\n");
		tv_kd_gj_number.setText("已录入：" + mobiles.length + "条");

		// addMobile_ clears the input field at its end, so the field is read before this call.
		addMobile_(pkst_mobile.getText().toString());

		// The list is saved after every add, which is how initview can restore it later.
		MyPreference.getInstance(mContext).SetPkstMobileList(currentmobile);
	}

	// 添加手机号码
	private void addMobile_(String mobile) {
		// Blank strings, such as an empty saved list, add no row.
		if (mobile == null || "".equals(mobile.trim()))
			return;

		// 如果_LinearLayout为空，获取布局控件
		if (_LinearLayout == null) {
			_LinearLayout = (LinearLayout) findViewById(R.id.mobile_list_layout);
		}

		// Each row is inflated from its own layout with its own remove button, so the listener
		// below works on one row.
		View view = View.inflate(mContext, R.layout.g_kd_main_item, null);

		TextView pkst_mobile1 = (TextView) view
				.findViewById(R.id.pkst_mobile);
		pkst_mobile1.setText(mobile);

		Button btn_remove = (Button) view.findViewById(R.id.btn_remove);
		btn_remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remove button sits two levels below the row root; going up twice finds that
				// row's number.
				TextView pkst_mobile = (TextView) ((View) v.getParent()
						.getParent()).findViewById(R.id.pkst_mobile);
				// Removal tries "\n"+number, then number+"\n", then the bare number, so no stray
				// newline is left. For example, removing B from "A\nB\nC" gives "A\nC", and
				// removing A gives "B\nC".
				if (currentmobile.indexOf("\n" + pkst_mobile.getText()
						.toString()) != -1)
					currentmobile = currentmobile.replaceAll("\n"
							+ pkst_mobile.getText().toString(), "");
				else if (currentmobile.indexOf(pkst_mobile.getText().toString()
						+ "\n") != -1)
					currentmobile = currentmobile.replaceAll(pkst_mobile
							.getText().toString() + "\n", "");
				else if (currentmobile.indexOf(pkst_mobile.getText().toString()) != -1)
					currentmobile = currentmobile.replaceAll(pkst_mobile
							.getText().toString(), "");

				MyPreference.getInstance(mContext).SetPkstMobileList(
						currentmobile);

				_LinearLayout.removeView((View) v.getParent().getParent());
			}
		});

		// Index 0 puts the newest number at the top of the list.
		_LinearLayout.addView(view, 0);

		// Clears the activity's input field (the field, not the row's pkst_mobile1).
		pkst_mobile.setText("");
	}

	Runnable runnable() {
		// param_ and type are taken when the request starts, so a later request changes neither.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread. The reply reaches the UI thread through handler with what
			// left at 0, which is why the handler's case 0 reads "value", and the request's
			// type under "type".
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			data.putInt("type", type);
			msg.setData(data);
			handler.sendMessage(msg);
		}

		};
	}

	// 用来标识请求的执行操作
	private int type = 0;// 默认为0
	/**
	 * Query string for the next request: a class and method pair followed by ServerUtil.addparams.
	 */
	private String param_;

	/**
	 * what 0 carries a server reply and is dispatched on its request's type. 1 and 2 come from
	 * OptionsAdapter: 1 puts the picked suggestion in the field and adds it, and 2 deletes one
	 * suggestion by the index it sends.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// Only case 2 uses delIndex.
			int delIndex = -1;
			switch (msg.what) {
			case 0:
				String return_data = data.getString("value");
				switch (data.getInt("type")) {
				case 0:
					// 请求发送后需要刷新列表
					if (MessageUtil.showToastReturnSucess(
							return_data, mContext)) {
						MyPreference.getInstance(mContext).SetPkstMobileList(
								"");
						_LinearLayout.removeAllViews();
						currentmobile = "";
					}

					findViewById(R.id.btn_kd_gj_commit).setEnabled(true);// 启用按钮
					findViewById(R.id.btn_kd_sms_send).setEnabled(true);// 启用按钮
					break;
				case 1:
					// 设置短信模板
					initsmsdata(MessageUtil.noShowToastAndReturnData(
							return_data, mContext));
					break;
				case 11:
					initComDataList(return_data);
					break;
				default:
					break;
				}
				break;
			case 1:
				// selIndex refers to tempdatas, the filtered list the dropdown shows.
				pkst_mobile.setText(tempdatas.get(data.getInt("selIndex")));
				addMobile();

				// Dismiss comes last because the setText above fires the five-character watcher,
				// which rebuilds and shows the popup again.
				dismiss();
				break;
			case 2:
				delIndex = data.getInt("delIndex");
				// The index refers to tempdatas, the filtered list; the entry leaves the history
				// and the saved set too, so it does not come back.
				datas.remove(tempdatas.remove(delIndex));
				MyPreference.getInstance(mContext).SetLocalMobileList(
						new HashSet<String>(datas));

				// Refreshes the dropdown so the deleted suggestion disappears from it.
				optionsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 初始化短信模版内容
	private List<Map<String, String>> list = null;

	private void initsmsdata(String json) {
		try {
			// Both lists are built in the same loop, so title i matches code i. A parse failure
			// leaves the previous arrays unchanged.
			list = JsonHelper.toMapList(json); // 加载数据
			List<String> dataList = new ArrayList<String>();
			List<String> dataidList = new ArrayList<String>();
			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap = list.get(index);
				// The template content itself is used as the title shown in the picker.
				dataList.add(mydatamap.get("pkm_content"));
				dataidList.add(mydatamap.get("pkm_uiid"));
			}
			smstitle = dataList.toArray(smstitle);
			smscode = dataidList.toArray(smscode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 语音识别
	private int currentspeeckedit = 0;
	int ret = 0; // 函数调用返回值
	// 语音识别对象
	private SpeechRecognizer mIat;
	// 初始化监听器
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Only a failed initialization is reported; success is silent.
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(mContext, "初始化失败,错误码：" + code, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	// 听写监听器
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			Toast.makeText(mContext, "开始说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SpeechError error) {
			Toast.makeText(mContext, error.getPlainDescription(true),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEndOfSpeech() {
			Toast.makeText(mContext, "结束说话", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// JsonParser pulls the plain text out of the recognizer's JSON result.
			String text = JsonParser.parseIatResult(results.getResultString());

			// Only mode 0, the number field, is handled; results in any other mode are dropped.
			switch (currentspeeckedit) {
			case 0:
				// Each result is added to the field, which the long press cleared, so the partial
				// results of one dictation add up to the whole number.
				pkst_mobile.append(text);
				break;
			}
		}

		@Override
		public void onVolumeChanged(int volume) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loop body runs at most once, because flag becomes true. initWedget waits for the
		// first window focus because, unlike in onCreate, the views are laid out by then and
		// parent has a real width for the popup.
		while (!flag) {
			initWedget();
			flag = true;
		}
	}

	private void initWedget() {
		parent = (LinearLayout) KdGJActivity.this.findViewById(R.id.parent);

		// A second watcher on the same field; it runs alongside the activity's own formatter.
		pkst_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// From five characters on, every change rebuilds the suggestion list and the popup
				// with the current text.
				if (pkst_mobile.getText().toString().length() >= 5) {
					initPopuWindow();
					popupWindwShowing();

					// Keeps the cursor at the end of the field while the popup is shown.
					pkst_mobile.requestFocus();
					pkst_mobile.requestFocusFromTouch();
					pkst_mobile.setSelection(pkst_mobile.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The width is read before initPopuWindow, which uses it as the popup width.
		pwidth = parent.getWidth();

		initPopuWindow();

	}

	private OptionsAdapter optionsAdapter = null;

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// The saved history is read only while datas is empty, which is on the first call.
		if (datas.size() == 0) {
			datas.addAll(MyPreference.getInstance(mContext)
					.getLocalMobileList() == null ? new HashSet<String>()
					: MyPreference.getInstance(mContext).getLocalMobileList());
		}

		tempdatas.clear();
		String data;
		for (int i = 0; i < datas.size(); i++) {
			data = datas.get(i);
			// A suggestion matches when it contains the typed text anywhere. For example, "138-1"
			// matches "138-1234-5678", and an empty field matches every entry.
			if (data.indexOf(pkst_mobile.getText().toString()) != -1) {
				tempdatas.add(data);
			}
		}
	}

	private PopupWindow selectPopupWindow = null;
	/**
	 * datas is the full history of sent numbers, and tempdatas is the subset matching the field,
	 * shown by the dropdown.
	 */
	private ArrayList<String> datas = new ArrayList<String>();
	private ArrayList<String> tempdatas = new ArrayList<String>();

	private ListView listView = null;
	private int pwidth;// PopuWindow的宽度
	private boolean flag = false;
	private LinearLayout parent;

	// 回车键添加手机号码
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter is consumed on every key action, down and up alike, so addMobile may run
			// twice. The second run is stopped by the length check, because the first run
			// clears the field. As with the commit button, only a whole number (13 characters
			// in the dashed form) is added.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (pkst_mobile.getText().toString().length() == 13)
					addMobile();
				pkst_mobile.requestFocus();
				pkst_mobile.requestFocusFromTouch();
				pkst_mobile.setSelection(pkst_mobile.length());
				return true;
			}
			return false;
		}
	};

	/**
	 * 初始化PopuWindow
	 */
	private void initPopuWindow() {
		// 初始化数据
		initDatas();
		// Any earlier popup is closed before a new one replaces it.
		if (selectPopupWindow != null)
			selectPopupWindow.dismiss();

		View loginwindow = this.getLayoutInflater().inflate(
				R.layout.g_list_options, null);

		listView = (ListView) loginwindow.findViewById(R.id.list);

		optionsAdapter = new OptionsAdapter(KdGJActivity.this, handler,
				tempdatas);

		listView.setAdapter(optionsAdapter);

		selectPopupWindow = new PopupWindow(loginwindow, pwidth,
				LayoutParams.WRAP_CONTENT, true);

		// 点击空白区域执行
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setFocusable(false);// 不能点击编辑框,这样会消失掉pupwindow

	}

	public void popupWindwShowing() {
		// The popup is only shown when 10 or fewer entries match; with more, nothing appears until
		// more is typed.
		if (tempdatas.size() <= 10) {
			// 将selectPopupWindow作为parent View下的某个坐标位置进行显示
			selectPopupWindow.showAsDropDown(parent, 0, -3);
		}
	}

	public void dismiss() {
		selectPopupWindow.dismiss();
	}

	// 选择的快递公司
	class AlertClickListener implements OnClickListener {


		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastDoubleClick500()) {
				// 防止重复提交
				Toast.makeText(mContext, "请求已提交，请无连续点击！", Toast.LENGTH_SHORT).show();// 请不要连续点击
			} else {
				// An empty areas array means the companies have not been fetched yet; after that,
				// the cached items are reopened without a new request.
				if(areas.length == 0){//如果没有查询过
					refreshareadata();
				}else{
					openComSelectDialog();
				}
			}
		}

	}

	/**
	 * Parallel arrays filled by initComDataList; areapath holds each company's pkc_logo_name.
	 */
	private String[] areas = new String[0], areaid = new String[0],
			areapath = new String[0];//当前服务器返回的信息,服务的快递公司，快递公司编码，快递公司图片地址

	// 刷新项目列表数据
	private void refreshareadata() {
		// The reply comes back as type 11 and goes to initComDataList.
		param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA&method=findKdAllComByBLDForClient"
				+ ServerUtil.addparams(mContext);

		type = 11;

		new Thread(runnable()).start();
	}

	// 刷新短信模板数据，回复由handler按type 1交给initsmsdata
	private void refreshsmsdata() {
		param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=findKdAllSmsForClient"
				+ ServerUtil.addparams(mContext);
		type = 1;
		new Thread(runnable()).start();
	}

	private ArrayList<AlertDialogItem> alertDialogItems;

	// 初始化服务的快递公司
	private void initComDataList(String return_data_) {
		try {
			List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil
					.noShowToastAndReturnData(return_data_, mContext)); // 加载数据

			// With no company bound, the user is sent to the binding settings screen.
			if(list.size() == 0){
				Toast.makeText(mContext,
						"请先设置快递公司！",
						Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(this, KdBldSetActivity.class);
		    	startActivity(intent);
			}
			
			List<String> dataList = new ArrayList<String>();
			List<String> dataidList = new ArrayList<String>();
			List<String> datapathList = new ArrayList<String>();

			// alertDialogItems is shared with the template picker, and each picker rebuilds it
			// just before it opens SelectActivity.
			alertDialogItems = new ArrayList<AlertDialogItem>();

			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap = list.get(index);

				AlertDialogItem alertDialogItem = new AlertDialogItem();
				alertDialogItem.setItemId(mydatamap.get("pkc_uiid"));
				alertDialogItem.setItemContent(mydatamap.get("pkc_name"));

				alertDialogItems.add(alertDialogItem);

				dataList.add(mydatamap.get("pkc_name"));
				dataidList.add(mydatamap.get("pkc_uiid"));

				datapathList.add(mydatamap.get("pkc_logo_name"));
			}
			areas = dataList.toArray(areas);
			areaid = dataidList.toArray(areaid);
			areapath = datapathList.toArray(areapath);

			// The picker opens as soon as the list is loaded.
			openComSelectDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//打开选择公司对话框
	private void openComSelectDialog(){
		Intent intent = new Intent(mContext, SelectActivity.class);
		intent.putExtra("items", alertDialogItems);
		KdGJActivity.this.startActivityForResult(intent,
				Global.REQ_FOR_SMS_KDCOM_CHECK);
	}
	
	private String currentcomidString = "";// 当前选择的快递公司

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers return the chosen item under the same "alertDialogItem" extra; requestCode
		// tells them apart.
		if (requestCode == Global.REQ_FOR_SMS_KDCOM_CHECK) {
			if (resultCode == Activity.RESULT_OK) {
				AlertDialogItem alertDialogItem = (AlertDialogItem) data
						.getSerializableExtra("alertDialogItem");
				// This id is sent as pkc_ref_uiid.
				currentcomidString = alertDialogItem.getItemId();

				btn_select_com.setText(alertDialogItem.getItemContent() + "公司");
			}
		} else if (requestCode == Global.REQ_FOR_SMS_MOBAN_CHECK) {
			if (resultCode == Activity.RESULT_OK) {
				AlertDialogItem alertDialogItem = (AlertDialogItem) data
						.getSerializableExtra("alertDialogItem");
				// This id is sent as pkm_uiid.
				currentsmscode = alertDialogItem.getItemId();

				pkst_sms_content.setText(alertDialogItem.getItemContent());
			}
		}
	}

	/**
	 * Removes dashes, then regroups the digits as 3, 4 and the rest. A dash follows a full group,
	 * so "13812345678" becomes "138-1234-5678", "1381" becomes "138-1", and "138" becomes "138-".
	 */
	public String formatphonenumber(String phonenumber) {
		String s1 = "", s2 = "", s3 = "";
		phonenumber = phonenumber.replaceAll("-", "");
		// 设置电话号码
		if (phonenumber.length() <= 3) {
			s1 = phonenumber;
		} else if (phonenumber.length() > 3 && phonenumber.length() <= 7) {
			s1 = phonenumber.substring(0, 3);
			s2 = phonenumber.substring(3, phonenumber.length());
		} else if (phonenumber.length() > 7) {
			s1 = phonenumber.substring(0, 3);
			s2 = phonenumber.substring(3, 7);
			s3 = phonenumber.substring(7, phonenumber.length());
		}
		return s1 + (3 == s1.length() ? "-" : "") + s2
				+ (4 == s2.length() ? "-" : "") + s3;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Editable phoneNumberEditable = pkst_mobile.getText();
		// A single-character delete at index 3 or 8 is the user removing a dash, and it is left
		// alone. Other edits get one correction, and because changing the Editable fires this
		// watcher again, corrections repeat until the text is valid. For example, typing "1381"
		// becomes "138-1".
		if (before == 1
				&& (start == FIRST_SEPARATOR_POSITION || start == SECOND_SEPARATOR_POSITION + 1)) {
			// 删除分隔符时不做处理
		} else {
			switch (parsePhoneNumber(phoneNumberEditable.toString())) {
			case PHONE_NUMBER_CORRECT:
				break;
			case DATA_INCORRECT:
				// A dash anywhere but index 3 or 8 is removed, for example the dash in "13-".
				int oneInvalidSeparatorIndex = getOneInvalidSeparatorIndex(phoneNumberEditable
						.toString());
				phoneNumberEditable.delete(oneInvalidSeparatorIndex,
						oneInvalidSeparatorIndex + 1);
				break;
			case DATA_ERROR_APPEND_FIRST_SEPARATOR:
				phoneNumberEditable.insert(FIRST_SEPARATOR_POSITION,
						String.valueOf(SEPARATOR));
				break;
			case DATA_ERROR_APPEND_SECOND_SEPARATOR:
				// For example, "138-12345" gets a dash at index 8 and becomes "138-1234-5".
				phoneNumberEditable.insert(SECOND_SEPARATOR_POSITION + 1,
						String.valueOf(SEPARATOR));
				break;
			case DATA_ERROR_DELETE_REDUNDANT_CHARACTER:
				// Drops a trailing dash ("138-" becomes "138") or a 14th character.
				phoneNumberEditable.delete(phoneNumberEditable.length() - 1,
						phoneNumberEditable.length());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Result codes of parsePhoneNumber, each mapped to one correction in onTextChanged; a null
	 * number gives -1, which no case handles.
	 */
	private static final int DATA_INCORRECT = 1;
	private static final int DATA_ERROR_APPEND_FIRST_SEPARATOR = 2;
	private static final int DATA_ERROR_APPEND_SECOND_SEPARATOR = 3;
	private static final int DATA_ERROR_DELETE_REDUNDANT_CHARACTER = 4;
	private static final int PHONE_NUMBER_CORRECT = 0;

	/**
	 * 判断手机号码有效性
	 */
	private int parsePhoneNumber(String phoneNumber) {
		// The order of checks matters: stray dashes first, then missing dashes, then a trailing
		// dash, then extra length.
		if (null != phoneNumber) {
			if (-1 != getOneInvalidSeparatorIndex(phoneNumber)) {
				return DATA_INCORRECT;
			}
			if (phoneNumber.length() > FIRST_SEPARATOR_POSITION
					&& SEPARATOR != phoneNumber.charAt(FIRST_SEPARATOR_POSITION)) {
				return DATA_ERROR_APPEND_FIRST_SEPARATOR;
			}
			if (phoneNumber.length() > SECOND_SEPARATOR_POSITION + 1
					&& SEPARATOR != phoneNumber
							.charAt(SECOND_SEPARATOR_POSITION + 1)) {
				return DATA_ERROR_APPEND_SECOND_SEPARATOR;
			}
			// Length 4 or 9 means the text ends in a dash at index 3 or 8 with no digit after it.
			if (phoneNumber.length() == FIRST_SEPARATOR_POSITION + 1
					|| phoneNumber.length() == SECOND_SEPARATOR_POSITION + 2) {
				return DATA_ERROR_DELETE_REDUNDANT_CHARACTER;
			}
			// 带分隔符的手机号码最长13位
			if (phoneNumber.length() > 13) {
				return DATA_ERROR_DELETE_REDUNDANT_CHARACTER;
			}
			return PHONE_NUMBER_CORRECT;
		}
		return -1;
	}

	/**
	 * 获取一个无效的分隔符
	 */
	private int getOneInvalidSeparatorIndex(String phoneNumber) {
		// Returns the first dash found at a position other than 3 or 8; for example, "1-38" gives
		// 1.
		if (null != phoneNumber) {
			for (int i = 0; i < phoneNumber.length(); i++) {
				if (i != FIRST_SEPARATOR_POSITION
						&& i != SECOND_SEPARATOR_POSITION + 1
						&& SEPARATOR == phoneNumber.charAt(i)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
}

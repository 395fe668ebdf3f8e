/*
 * Shows the parcels in store as a scrolling list keyed by the last four characters of each
 * recipient's mobile number. A digit side bar jumps through the list, and a floating overlay shows
 * the leading character while scrolling. Each server call sets param_ and type, then starts
 * runnable on a new thread. The response returns through serverhandler on the main thread, where
 * type decides whether it is shown as a toast or parsed into dataList and arrayList. Both lists
 * are filled row by row, so one position indexes both, and onScroll and the letter listener read
 * arrayList by that position.
 */
package com.pz.kd.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.list.KdListRightTool.OnTouchingLetterChangedListener;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KdListActivity extends Activity implements OnScrollListener,
		OnItemClickListener, OnClickListener {

	/**
	 * Separate window holding txtOverlay; the view is added in textOverlayout and removed in
	 * onDestroy.
	 */
	private WindowManager windowManager;
	private TextView txtOverlay;

	private KdListRightTool letterListView;
	private SwipeListView mListView;
	private SwipeAdapter swipeAdapter;

	private Handler handler;
	private DisapearThread disapearThread;
	/**
	 * Last state reported to onScrollStateChanged; DisapearThread reads it to decide whether to
	 * hide the overlay.
	 */
	private int scrollState;
	private TextView title;

	private Context mContext;

	private static final int KD_USER_DEAL = 1;
	/**
	 * Query string for the next GET, assigned just before a worker thread is started and read by
	 * runnable when it runs.
	 */
	private String param_;
	private int type = 0;// 0：请求处理数据 2：刷新列表数据
	TableLayout layout_datatable = null;// 显示数据表
	private List<KdVO> dataList = new ArrayList<KdVO>();// 显示数据列表

	private String[] stringArr = new String[] {};// 字符串数组
	/**
	 * Holds each row's four-character mobile tail at the same position as that row in dataList.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();// 索引列表
	private ArrayList<String> arrayList2 = new ArrayList<String>();
	private Map<String, String> map = new HashMap<String, String>();

	private ArrayList<String> arrayList3 = new ArrayList<String>();
	private String[] stringArr3 = new String[] {};

	/**
	 * Runs off the main thread: it does the blocking GET with param_ as it stands at run time and
	 * hands the raw response to serverhandler under the key "value", so param_ must be assigned
	 * before the thread starts.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			serverhandler.sendMessage(msg);
		}
	};

	private RadioGroup group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_list);

		findViewById(R.id.btn_kd_refresh).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Refresh with an empty searchtype.
						refreshdata("");
					}
				});

		group = (RadioGroup) this.findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取选中的RadioButton对象
				RadioButton r = (RadioButton) findViewById(checkedId);
				// Refetches using the checked button's label as the searchtype parameter.
				refreshdata(r.getText().toString());
			}
		});

		findViewById(R.id.ib_clearall_data).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ignores the click when CommonUtils.isFastDoubleClick3000 reports a
						// repeat.
						if (!CommonUtils.isFastDoubleClick3000()) {
							new AlertDialog.Builder(mContext)
									.setTitle("清空数据")
									.setMessage("确认清除当前在库的全部快递信息？")
									.setPositiveButton(
											"清空",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA"
															+ "&method=clearAllKdForClient"
															+ ServerUtil
																	.addparams(mContext);
													// type 0 makes serverhandler show the response as a
													// toast instead of parsing it as a list.
													type = 0;
													new Thread(runnable)
															.start();
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					}
				});

		findViewById(R.id.iv_sendsms_message).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(KdListActivity.this, "暂未支持补发信息",
								Toast.LENGTH_SHORT).show();
					}
				});

		// onScroll and onScrollStateChanged use title, txtOverlay and handler, which
		// textOverlayout assigns, so it has to run before the scroll listener is attached.
		textOverlayout();
		disapearThread = new DisapearThread();
		letterListView = (KdListRightTool) findViewById(R.id.kdListRightTool);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mListView = (SwipeListView) findViewById(R.id.listview);
		// No right-pane action is set on the adapter, so the rows get no right pane.
		swipeAdapter = new SwipeAdapter(mContext, dataList, 0, this, stringArr);
		mListView.setAdapter(swipeAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		// dataList stays empty, and the adapter shows nothing, until this first response is
		// parsed.
		refreshdata("");
	}

	/**
	 * Sets type 2 so that serverhandler passes the response to showlistdata.
	 */
	private void refreshdata(String searchtype) {
		param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA"
				+ "&method=refreshkdlistForClient&searchtype="
				+ searchtype
				+ ServerUtil.addparams(mContext);
		type = 2;
		new Thread(runnable).start();

	}

	/**
	 * 创建弹窗
	 */
	public void textOverlayout() {

		// Created on the main thread and used in this class only to schedule DisapearThread.
		handler = new Handler();
		title = (TextView) this.findViewById(R.id.list_title);
		LayoutInflater inflater = LayoutInflater.from(this);
		txtOverlay = (TextView) inflater.inflate(
				R.layout.view_kd_list_popup_char, null);
		txtOverlay.setVisibility(View.INVISIBLE);

		// Not touchable or focusable, so the overlay floats above the list without taking its
		// touches or key focus.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The title shows the first character of the top visible row's tail, or "0" while the
		// first row is at the top; the overlay always shows that first character. Example: a top
		// row with tail 3321 shows "3".
		title.setVisibility(View.VISIBLE);
		if (arrayList.size() == 0) {
			title.setText("当前分类项下暂无派件信息！");
		} else {
			if (firstVisibleItem != 0) {
				title.setText(arrayList.get(firstVisibleItem).substring(0, 1));
			} else {
				title.setText("0");
			}
			txtOverlay.setText((arrayList.get(firstVisibleItem)).substring(0, 1));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// On each stop, any pending hide is cancelled and a new one is scheduled 1000 ms later, so
		// only the last stop hides the overlay; any other state shows it.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			handler.removeCallbacks(disapearThread);
			handler.postDelayed(disapearThread, 1000);
		} else {
			txtOverlay.setVisibility(View.VISIBLE);
		}
	}

	private class DisapearThread implements Runnable {
		@Override
		public void run() {
			// Checks again because scrolling may have restarted during the delay, in which case
			// the overlay stays visible.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				txtOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	public class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			int num = 0;
			for (int i = 0; i < arrayList.size(); i++) {
				if ("0".equals(s)) {
					num = 0;
					break;
				} else if (Integer.parseInt(s) > Integer.parseInt(arrayList
						.get(i).substring(0, 1))) {
					num = num + 1;
					continue;
				} else if (Integer.parseInt(s) <= Integer.parseInt(arrayList
						.get(i).substring(0, 1))) {
					break;
				}
			}
			mListView.setSelectionFromTop(num, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		KdVO sc = dataList.get(position);
		String pkst_noid = sc.getPkst_noid();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addView in textOverlayout so the overlay window does not outlive the
		// activity.
		windowManager.removeView(txtOverlay);
	}

	// 字符转ASCII码拼接
	public static int character2ASCII(String input) {
		// Appends each char's decimal code and parses the result: "AB" becomes "6566", giving
		// 6566. Empty input, or five or more characters with codes of 48 or more (at least ten
		// digits, beyond int range), makes parseInt throw NumberFormatException.
		char[] temp = input.toCharArray();
		StringBuilder builder = new StringBuilder();
		for (char each : temp) {
			builder.append((int) each);
		}
		return Integer.parseInt(builder.toString());
	}

	// 判断是否为空字符串
	private boolean isEmpty(String str) {
		// str must not be null; a string of only whitespace counts as empty.
		return "".equals(str.trim());
	}

	/**
	 * 判断一个字符串是否全为数字
	 */
	public boolean isNumeric(String str) {
		// The * quantifier lets the empty string count as numeric, a case compare_ meets when one
		// side has run out of characters.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断一个字符串是否都为数字和字母组成
	 */
	public boolean isWord(String str) {
		// Requires at least one character, so unlike isNumeric it rejects the empty string.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 判断一个字符串是否都为数字和字母组成
	 */
	public boolean isAllWord(String str) {
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 字母数字混合字符串的排序比较器
	 */
	public class MixComparator implements Comparator<String> {

		@Override
		public int compare(String o1, String o2) {

			// Blank strings sort first, and two blanks are equal; neither argument may be null.
			if (isEmpty(o1) && isEmpty(o2)) {
				return 0;
			}
			if (isEmpty(o1)) {
				return -1;
			}
			if (isEmpty(o2)) {
				return 1;
			}
			return compare_(o1, o2, 0);
		}

		/**
		 * Upper-cases both strings, compares their characters at index level, and moves on while
		 * those characters match. Different alphanumerics compare by char code, so digits precede
		 * letters, and an alphanumeric precedes any other character. A string that still has a
		 * character sorts before one that has run out: "ABC" comes before "AB". Once six positions
		 * have matched, it returns 1.
		 */
		public int compare_(String o1, String o2, int level) {
			int ret = 1;
			String o1_ = "";
			String o2_ = "";
			// If o1 has no character at level, neither is read and both stay empty; if only o2 is
			// short, o2_ stays empty.
			try {
				o1_ = o1.toUpperCase().substring(level, level + 1);
				o2_ = o2.toUpperCase().substring(level, level + 1);
			} catch (Exception e) {
				// 长度不足时按空字符串比较
			}

			if (o1_.equals(o2_)) {
				if (level > 4) {
					return ret;
				}
				return compare_(o1, o2, level + 1);
			} else if (isWord(o1_) && isWord(o2_)) {
				return o1_.compareTo(o2_);
			} else if (isNumeric(o1_) && isWord(o2_)) {
				ret = 1;
			} else if (isNumeric(o2_) && isWord(o1_)) {
				ret = -1;
			} else if (isNumeric(o1_) && isNumeric(o2_)) {
				if (Integer.parseInt(o1_) > Integer.parseInt(o2_)) {
					ret = 1;
				} else {
					ret = -1;
				}
			} else if (isAllWord(o1_) && !isAllWord(o2_)) {
				ret = -1;
			} else if (!isAllWord(o1_) && isWord(o2_)) {
				ret = 1;
			}
			return ret;
		}
	}

	/**
	 * Replaces the list contents with the parsed response and then tells the adapter to redraw. A
	 * missing mobile, or one shorter than four characters, throws: the exception is printed, the
	 * rows added so far stay, and notifyDataSetChanged is skipped.
	 */
	private void showlistdata(String noShowToastAndReturnData) {
		try {
			list = JsonHelper.toMapList(noShowToastAndReturnData);
			this.arrayList.clear();
			this.arrayList2.clear();
			this.arrayList3.clear();
			this.dataList.clear();
			// The server sends the rows ordered by the mobile's last four digits, the index that
			// the rows and the index bar go by.
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> m = list.get(i);
				// Example: a mobile ending in 1234 gives tail "1234", which becomes both the
				// KdVO's msg and this row's arrayList entry.
				String tail = m.get("pkst_mobile").substring(m.get("pkst_mobile").length() - 4);
				dataList.add(new KdVO(m.get("pkst_mobile"), m.get("pkst_noid"), m.get("pkst_time"),
						m.get("pkst_state"), m.get("pkst_detail_state"), m.get("pkst_apply_type"),
						m.get("pkst_check_state"), m.get("pkst_check_astate"), m.get("pkst_if_readed"),
						m.get("pkst_sendinfocount"), m.get("pkst_receivecount"),
						m.get("pkst_receivecontent"), m.get("pkc_logo_icon"), tail));
				arrayList.add(tail);
			}
			swipeAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parsed rows from the latest refresh response, replaced on each showlistdata call.
	 */
	private List<Map<String, String>> list = null;

	// 服务器返回数据
	Handler serverhandler = new Handler() {

		// This handler is created during activity construction on the main thread, so its messages
		// are handled there and may touch views. type is read when the message arrives, so it
		// reflects the last request started.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			switch (type) {
			case 0:
				// Clear-all result: the response is only shown as a toast, and the list is not
				// reloaded here.
				MessageUtil.showToast(return_data_, mContext);
				break;
			case 2:
				// 刷新列表
				return_data_ = MessageUtil.noShowToastAndReturnData(
						return_data_, mContext);
				showlistdata(return_data_);
				break;
			default:
				break;
			}

		}

	};

}

/*
 * Loads the user's seized delivery orders from the server and shows each order as a row with
 * action buttons. A caller sets the request kind and query in fields, then runnable() copies both
 * into a background thread that performs the GET. The handler receives the reply on the UI thread
 * and dispatches on the request kind. A list reply rebuilds the rows in showSeizeKdList, while an
 * action reply shows a toast and, on success, loads the list again.
 */
package com.pz.kd.NearbyExpress;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Lists the user's seized orders and sends per-row actions; every request takes the param_ and
 * type fields along when runnable() makes its thread.
 */
public class KdSeizeKdListActivity extends Activity {

	private Context mContext;
	/**
	 * 运行参数
	 */
	private String param_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_sendkd_list);

	}

	@Override
	protected void onResume() {
		// Runs on first display and on every return to the foreground, so the list is fetched anew
		// each time.
		super.onResume();
		refreshCollectionlist();
	}

	private void refreshCollectionlist() {
		// Kind 1 routes the reply to showSeizeKdList in the handler.
		type = 1;
		param_ = "&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction&method=getMyseizeKdList_ForClient"
				+ ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}

	// 需要做异步加载。防止影响UI操作。
	Runnable runnable() {
		// These copies are taken now, so a later click that rewrites the fields cannot change a
		// request that has already started.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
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
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			// The type of the request that this reply answers, taken when it started.
			switch (msg.what) {
			case 0:
				// For action replies, success triggers a list reload, which in turn sends a kind-1
				// request.
				if (MessageUtil.showToastReturnSucess(return_data_, mContext))
					refreshCollectionlist();
				break;
			case 1:
				showSeizeKdList(MessageUtil.noShowToastAndReturnData(return_data_,
						mContext));
				break;

			default:
				break;
			}

		}
	};

	private LinearLayout mykdlist = null;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private void showSeizeKdList(String dataString) {
		// The container is looked up once and reused across refreshes.
		if (mykdlist == null)
			mykdlist = (LinearLayout) findViewById(R.id.mykdlist);
		try {
			// Parsing happens before the old rows are cleared, so a JSONException leaves the
			// previous rows and list in place.
			list = JsonHelper.toMapList(dataString);
			mykdlist.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				final Map<String, String> mydatamap = list.get(i);
				View view = View.inflate(mContext,
						R.layout.view_kd_sendkd_list_item, null);
				view.setId(i + 1000);
				TextView textView1 = (TextView) view
						.findViewById(R.id.textView1);
				TextView textView6 = (TextView) view
						.findViewById(R.id.textView6);
				TextView textView3 = (TextView) view
						.findViewById(R.id.textView3);
				TextView textView2 = (TextView) view
						.findViewById(R.id.textView2);
				TextView textView4 = (TextView) view
						.findViewById(R.id.textView4);
				TextView textView5 = (TextView) view
						.findViewById(R.id.textView5);

				textView1.setText(mydatamap.get("pksk_content"));

				// Maps the pksk_state code to a label; for example, "4" gives 已抢单, and any other
				// value, null included, shows 未知.
				textView6
						.setText("-1".equals(mydatamap.get("pksk_state")) ? "已取消"
								: "0".equals(mydatamap.get("pksk_state")) ? "待发布"
										: "2".equals(mydatamap
												.get("pksk_state")) ? "已发布"
												: "4".equals(mydatamap
														.get("pksk_state")) ? "已抢单"
														: "6".equals(mydatamap
																.get("pksk_state")) ? "已发货"
																: "8".equals(mydatamap
																		.get("pksk_state")) ? "已评价"
																		: "9".equals(mydatamap
																				.get("pksk_state")) ? "已签收"
																				: "未知");
				textView3.setText(mydatamap.get("pksk_consignee_name"));
				textView2.setText(mydatamap.get("pksk_consignee_mobile"));
				textView4.setText(mydatamap.get("pksk_kduserid"));
				textView5.setText(mydatamap.get("pksk_kduserid"));

				Button button1 = (Button) view.findViewById(R.id.button1);
				Button button2 = (Button) view.findViewById(R.id.button2);
				Button button3 = (Button) view.findViewById(R.id.button3);
				Button button4 = (Button) view.findViewById(R.id.button4);
				Button button5 = (Button) view.findViewById(R.id.button5);
				Button button6 = (Button) view.findViewById(R.id.button6);

				// The offsets encode the row index into each button id, and the click handlers
				// subtract the same offset; for example, row 3's button1 gets id 103 and its click
				// reads list index 3.
				button1.setId(i + 100);
				button2.setId(i + 200);
				button3.setId(i + 300);
				button4.setId(i + 400);
				button5.setId(i + 500);
				button6.setId(i + 600);

				button4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Kind 0 sends the reply to the toast-and-reload branch of the handler.
						type = 0;
						param_ = "&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction&method=getMySendKdList_ForClient&pksk_uiid="
								+ list.get(v.getId() - 400).get("pksk_uiid")
								+ ServerUtil.addparams(mContext);
						new Thread(runnable()).start();
					}
				});

				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						type = 0;
						// list is read when the click happens, so it refers to the rows from the
						// latest successful parse.
						param_ = "&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction&method=releaseSeizeSendKd_ForClient&pksk_uiid="
								+ list.get(v.getId() - 100).get("pksk_uiid")
								+ ServerUtil.addparams(mContext);
						new Thread(runnable()).start();
					}
				});

				mykdlist.addView(view);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request kind shared by the callers, runnable() and the handler: 1 for a list fetch, 0 for a
	 * row action.
	 */
	private int type = 0;
}

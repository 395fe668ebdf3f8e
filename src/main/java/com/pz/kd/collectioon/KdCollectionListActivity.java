/*
 * Shows the parcels collected for one courier company on a chosen year, month and day, with counts
 * by payment kind. On create it fills the date fields with today and asks the server for the
 * company list (type 11). That reply selects the first company and loads the parcel list (type 1).
 * Each request sets type and param_ and starts a thread from runnable(), whose reply reaches
 * handler on the main thread. Month and day popups reuse type to pick which items to build, and
 * choosing an item or a company reloads the list.
 */
package com.pz.kd.collectioon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class KdCollectionListActivity extends Activity {
	private Context mContext=null;
	/**
	 * Replaced by a new instance on each month or day click and null before the first, which is
	 * why every use checks it first.
	 */
	private PopupWindow popupwindow = null;
	private FrameLayout frame;
	private int type = 7; // 0:查询数据 ； 1：查询集件列表；2：更改月份，3：更改日期；11：查询快递公司
	/**
	 * Query string of the latest request; refreshCollectionlist and refreshKdComInfo rebuild it,
	 * and runnable() copies it when the thread is created.
	 */
	private String param_ = "";
	private LinearLayout kd_collection_list = null;
	
	private Button btn_select_com;

	/**
	 * Runs off the main thread with the param_ and type taken when the request starts; the reply
	 * carries its type in msg.what, so a later request or a month or day click changes neither.
	 */
	Runnable runnable() {
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			// Blocking network call; it runs only on the worker thread, so the main thread never
			// waits on it.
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
	 * Created with no Looper argument while the activity is being built, so it is bound to the
	 * main thread and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			// The branch is chosen by the type of the request that this reply answers.
			switch (msg.what) {
			case 0:
				MessageUtil.showToast(return_data_,mContext);
				break;
			case 1:
				try {
					// Any JSONException here is only printed, and showAllCollectionInfo has
					// already cleared the list view by then.
					showAllCollectionInfo(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				initKdComData(return_data_);
				break;
			default:
				break;
			}

		}

	};
	private List<Map<String, String>> list = null;
	private LinearLayout _LinearLayout = null;
	
	/**
	 * kdcomarray and kdcomidarray are parallel: index i holds the name and id of the same company.
	 * Both stay empty until the type 11 reply.
	 */
	private String[] kdcomarray = new String[0];
	private String[] kdcomidarray = new String[0];
	/**
	 * Empty until the company reply picks the first entry, so a list request sent before then
	 * carries an empty pkc_ref_uiid.
	 */
	private String currentcomid = "";

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setContentView(R.layout.view_kd_collection_list);
		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KdCollectionListActivity.this.finish();
			}
		});
		// "MM" and "dd" give zero-padded values such as "03", the same form the popup items write
		// back.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		Date curDate = new Date(System.currentTimeMillis());
		String currentyear = formatter.format(curDate); // 获取当前年
		((TextView) findViewById(R.id.year)).setText(currentyear);
		formatter = new SimpleDateFormat("MM");
		((TextView) findViewById(R.id.month)).setText(formatter.format(curDate));
		formatter = new SimpleDateFormat("dd");
		((TextView) findViewById(R.id.day)).setText(formatter.format(curDate));
		
		// btn_select_com must be assigned before the company reply arrives, because initKdComData
		// sets its text.
		initKdComInitView();
		
		kd_collection_list = (LinearLayout) findViewById(R.id.kd_collection_list);
		
		// Starts the load chain: this type 11 request's reply calls initKdComData, which then
		// sends the type 1 list request.
		refreshKdComInfo();
		
		initview();
	}

	/**
	 * 
	 * 方法描述：更新集件列表
	 */
	private void refreshCollectionlist() {
		type = 1;
		// With company id "7" and date 2024/03/05 the result ends
		// "&pkc_ref_uiid=7&year=2024&month=03&day=05", then the common params from ServerUtil.
		param_ = "&class=com.pz.pz_kd_shoujian.Pz_kd_shoujianA&method=refreshCollectionlist";
		param_ += "&pkc_ref_uiid=" + currentcomid;
		param_ += "&year=" + ((TextView) findViewById(R.id.year)).getText().toString();
		param_ += "&month=" + ((TextView) findViewById(R.id.month)).getText().toString();
		param_ += "&day=" + ((TextView) findViewById(R.id.day)).getText().toString();
		param_ += ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}



	private void showAllCollectionInfo(String string) throws JSONException {
		// Rows are rebuilt from scratch on every reply, so an older list never mixes with a newer
		// one.
		kd_collection_list.removeAllViews();
		list = JsonHelper.toMapList(string);
		int collection_acount1 = 0;
		int collection_acount2 = 0;
		View view = null;
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> mydatamap = list.get(i);

			view = View.inflate(mContext, R.layout.view_kd_collection_list_item, null);
			TextView pksj_noid = (TextView) view.findViewById(R.id.pksj_noid);
			TextView pksj_operatetime = (TextView) view.findViewById(R.id.pksj_operatetime);
			TextView pksj_count = (TextView) view.findViewById(R.id.pksj_count);
			TextView pksj_payment = (TextView) view.findViewById(R.id.pksj_payment);
			// pksj_count is parsed only for payment "1" or "2". With rows (1,3), (2,2), (1,4) the
			// sums are 7 and 2, and collection_count shows 3, counting rows rather than pieces.
			if ("1".equals(mydatamap.get("pksj_payment"))) {
				collection_acount1 += Integer.parseInt(mydatamap.get("pksj_count"));
			}
			if ("2".equals(mydatamap.get("pksj_payment"))) {
				collection_acount2 += Integer.parseInt(mydatamap.get("pksj_count"));
			}

			pksj_noid.setText(mydatamap.get("pksj_noid"));
			pksj_operatetime.setText(mydatamap.get("pksj_operatetime"));
			pksj_count.setText(mydatamap.get("pksj_count"));
			// Payment "1" shows 寄付, "2" shows 到付, and anything else, including a missing value,
			// shows 其他.
			pksj_payment.setText("1".equals(mydatamap.get("pksj_payment")) ? "寄付" : ("2".equals(mydatamap.get("pksj_payment")) ? "到付" : "其他"));
			kd_collection_list.addView(view);
		}
		((TextView) findViewById(R.id.collection_count)).setText(String.valueOf(list.size()));
		((TextView) findViewById(R.id.collection_acount1)).setText(String.valueOf(collection_acount1));
		((TextView) findViewById(R.id.collection_acount2)).setText(String.valueOf(collection_acount2));

	}

	/**
	 * 
	 * 方法描述：初始化界面
	 */
	private void initview() {
		frame = (FrameLayout) findViewById(R.id.frame_1);

		findViewById(R.id.monthlayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// type is changed to 2 or 3 here so showMessTypeData builds the month or day
				// items; it is reset to 1 once a value is picked and the list reloads. A reply
				// on its way keeps the type of its own request.
				frame.setVisibility(View.INVISIBLE);
				type = 2;
				// 更换月份
				if (popupwindow != null && popupwindow.isShowing()) {
					hiddenpopview(v);
				} else {
					showpopview(v);
				}
			}
		});
		findViewById(R.id.daylayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frame.setVisibility(View.INVISIBLE);
				// Same as the month click, but type 3 makes showMessTypeData build day items.
				type = 3;
				// 更换日期
				if (popupwindow != null && popupwindow.isShowing()) {
					hiddenpopview(v);
				} else {
					showpopview(v);
				}
			}
		});
	}

	private void hiddenpopview(View v) {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			// GONE here, while showpopview sets VISIBLE, so frame is shown only while a popup is
			// open.
			frame.setVisibility(View.GONE);
		}
	}

	private void showpopview(View v) {
		initmPopupWindowView(v);
		popupwindow.showAsDropDown(v, 0, 8);
		frame.setVisibility(View.VISIBLE);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initmPopupWindowView(View v) {
		// 获取自定义布局文件activity_sms_popupview.xml的视图
		View customView = getLayoutInflater().inflate(R.layout.activity_sms_popupview, (RelativeLayout) v, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView,120,520);
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		// The offset is measured from the top centre. A view at x=300, y=200 with width 100 and
		// height 40 gives offsets 200 and 240.
		popupwindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x - v.getWidth(), y + v.getHeight());
		_LinearLayout = (LinearLayout) customView.findViewById(R.id.popuprelativelayout);
		// Must follow the assignment of _LinearLayout, because showMessTypeData clears and fills
		// that layout.
		showMessTypeData();
	}

	/**
	 * 
	 * 方法描述：显示popupview的数据
	 */
	private void showMessTypeData() {
		_LinearLayout.removeAllViews();
		View popitemview = null;
		TextView value = null;
		switch (type) {
		// 更换月份
		case 2:
			// Builds 12 items, "01" to "12", with ids 5001 to 5012.
			for (int i = 1; i < 13; i++) {
				popitemview = View.inflate(mContext, R.layout.activity_sms_popupview_item, null);
				value = (TextView) popitemview.findViewById(R.id.value);
				if (i < 10) {
					value.setText("0" + i);
				} else
					value.setText(String.valueOf(i));
				value.setId(i + 5000);
				value.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((TextView) findViewById(R.id.month)).setText(((TextView) v).getText().toString());
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
							frame.setVisibility(View.GONE);
						}
						// Sets type back to 1 and reloads with the new month and the unchanged
						// year and day.
						refreshCollectionlist();
					}

				});
				_LinearLayout.addView(popitemview);
			}
			break;
		//更换日期
		case 3:
			// Always builds 31 items, whatever the chosen month.
			for (int i = 1; i < 32; i++) {
				popitemview = View.inflate(mContext, R.layout.activity_sms_popupview_item, null);
				value = (TextView) popitemview.findViewById(R.id.value);
				if (i < 10) {
					value.setText("0" + i);
				} else
					value.setText(String.valueOf(i));
				value.setId(i + 5000);
				value.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((TextView) findViewById(R.id.day)).setText(((TextView) v).getText().toString());
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
							frame.setVisibility(View.GONE);
						}
						refreshCollectionlist();
					}

				});
				_LinearLayout.addView(popitemview);
			}
			break;

		default:
			break;
		}
	}
	private void initKdComInitView() {
		btn_select_com = (Button) findViewById(R.id.btn_select_com);
		btn_select_com.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 openComSelectDialog();
			}
		});
		
	}
	private void refreshKdComInfo() {
		param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA&method=findKdAllComByBLDForClient";
		param_ += ServerUtil.addparams(mContext);
		type = 11;
		new Thread(runnable()).start();
	}
	
	private void initKdComData(String return_data_) {
		List<Map<String, String>> list;
		Map<String, String> mydatamap = null;
		try {
			// The reply is unwrapped by MessageUtil before parsing. On a JSONException the arrays
			// and currentcomid keep their old values.
			list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
			List<String> dataList = new ArrayList<String>();// 快递公司的名称list
			List<String> dataidList = new ArrayList<String>();// 快递公司的ID
			
			for (int i = 0; i < list.size(); i++) {
				mydatamap = list.get(i);
				
				dataList.add(mydatamap.get("pkc_name"));
				dataidList.add(mydatamap.get("pkc_uiid"));
				// The first company becomes the current one. Later entries go only into the arrays
				// used by the dialog.
				if(i==0){
					btn_select_com.setText(mydatamap.get("pkc_name"));
					currentcomid = mydatamap.get("pkc_uiid");
				}
			}
			
			// On the first reply the arrays have length 0, so toArray returns a new array sized to
			// the list.
			kdcomarray = dataList.toArray(kdcomarray);
			kdcomidarray = dataidList.toArray(kdcomidarray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 初始化界面的数据
		refreshCollectionlist();
	}
	
	private void openComSelectDialog() {

		// If no company reply has arrived yet, kdcomarray is empty and the dialog shows only its
		// title.
		new AlertDialog.Builder(this).setTitle("选择快递公司").setItems(kdcomarray, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_select_com.setText(kdcomarray[which]);
				
				// which indexes both arrays, so the id always matches the name set on the button.
				currentcomid = kdcomidarray[which];
				refreshCollectionlist();
				dialog.dismiss();
			}
		}).show();
		
	}
}

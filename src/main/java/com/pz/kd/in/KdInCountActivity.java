/*
 * Shows per-row statistics for a chosen year, month and day, and lets each row request a monthly
 * or daily report by email. The date fields start at today, and month and day pickers in a popup
 * rewrite one field and query again. Each request rebuilds the shared param_ string, sets type,
 * and starts a thread from runnable(), whose reply reaches handler. Replies of type 2 rebuild the
 * table through showlistdata, and replies of type 0 are only toasted. type also serves as the
 * picker mode read by showMessTypeData, so each picker listener sets it before building its list.
 */
package com.pz.kd.in;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class KdInCountActivity extends Activity {
	/**
	 * Request kind and picker mode in one field: 2 means a statistics refresh or the month picker,
	 * 3 the day picker, and 0 an email report request.
	 */
	private int type = 0;
	/**
	 * Container that showlistdata empties and refills with one inflated row per result entry.
	 */
	LinearLayout layout_datatable = null;
	/**
	 * Runs off the main thread with the param_ and type taken when it is made, so param_ must be
	 * fully built before the thread is started; the reply carries the type in msg.what.
	 */
	Runnable runnable() {
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_, SysPreference
					.getInstance(mContext).isWorkTestModel());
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
	 * Parsed rows of the latest refresh; row buttons index into it by their view id, so its order
	 * must match the rows on screen.
	 */
	private List<Map<String, String>> list = null;
	/**
	 * Runs on the main thread; a reply to a type 2 request redraws the table, to a type 0 request
	 * only toasts it. The pickers' types 2 and 3 do not change how a reply on its way is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The raw server reply put in the bundle by the worker thread; msg.what values other
			// than 2 and 0 fall through the switch and are ignored.
			String return_data_ = msg.getData().getString("value");
			switch (msg.what) {
			case 2://刷新获取统计信息数据
				showlistdata(MessageUtil.showToastAndReturnData(return_data_,
						mContext));
				break;
			case 0://发送月报表或日报表
				MessageUtil.showToast(return_data_, mContext);
				break;
			}
		}
	};

	private Context mContext;
	/**
	 * Overlay made invisible when a picker is tapped, visible while a popup shows, and gone once
	 * the popup is dismissed.
	 */
	private FrameLayout frame;
	/**
	 * Recreated each time a picker opens, in initmPopupWindowView; null until the first picker is
	 * opened.
	 */
	private PopupWindow popupwindow;
	/**
	 * Holds the picker entries of the current popup; set when the popup is built and emptied by
	 * showMessTypeData.
	 */
	private LinearLayout _LinearLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_count);
		findViewById(R.id.modify_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		layout_datatable = (LinearLayout) findViewById(R.id.layout_datalist);
		((TextView) findViewById(R.id.year)).setText(new SimpleDateFormat(
				"yyyy").format(new Date()));
		((TextView) findViewById(R.id.month)).setText(new SimpleDateFormat(
				"MM").format(new Date()));
		((TextView) findViewById(R.id.day)).setText(new SimpleDateFormat("dd")
				.format(new Date()));
		initview();
		// The first refresh reads the date just written into the three fields, so it queries
		// today's figures.
		refreshBldKdAcount();
	}

	// 刷新获取统计信息数据

	private void refreshBldKdAcount() {
		// Reads the fields' current text, so whatever a picker last wrote is sent; month and day
		// are two-digit strings from either the date format or the picker.
		String year = ((TextView) findViewById(R.id.year)).getText().toString();
		String month = ((TextView) findViewById(R.id.month)).getText()
				.toString();
		String day = ((TextView) findViewById(R.id.day)).getText().toString();

		// param_ is rebuilt from scratch, replacing any request string left behind by a row
		// button.
		param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA";
		param_ += "&method=refreshsumtongjiinforclient";
		param_ += "&year=" + year;
		param_ += "&month=" + month;
		param_ += "&day=" + day;
		param_ += ServerUtil.addparams(mContext);
		// Type must be set before the thread starts, because the request takes it then and the
		// handler reads it from the reply.
		type = 2;
		new Thread(runnable()).start();
	}

	private void showlistdata(String data) {
		try {
			if (list != null) {
				list.clear();
			}
			// The old list and its rows are cleared before replacement, and the row buttons look
			// up entries in this field by index, so no row is left whose entry is gone.
			layout_datatable.removeAllViews();
			list = JsonHelper.toMapList(data);
			// One row per entry; for an empty result the table stays empty after the removal
			// above.
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> mydatamap = list.get(i);
				View view = View.inflate(mContext,
						R.layout.view_kd_count_item, null);
				ImageView pkc_logo_icon = (ImageView) view
						.findViewById(R.id.pkc_logo_icon);
				if (mydatamap.get("pkc_logo_icon") != null && mydatamap.get("pkc_logo_icon").length() >= 4) {
					// Drops the last four characters, a file extension such as ".png", to get a
					// drawable name; a shorter value shows no logo.
					String filename = mydatamap.get("pkc_logo_icon").substring(
							0, mydatamap.get("pkc_logo_icon").length() - 4);
					// Returns 0 when no drawable of that name exists in the app's package.
					int id_up = mContext.getResources().getIdentifier(
							filename, "drawable", "com.fenrevio.xiaoshiqy");
					pkc_logo_icon.setImageResource(id_up);
				}
				TextView kd_num = (TextView) view.findViewById(R.id.kd_num);
				kd_num.setText(mydatamap.get("kd_num"));
				TextView kd_in_num_day = (TextView) view
						.findViewById(R.id.kd_in_num_day);
				kd_in_num_day.setText(mydatamap.get("kd_in_num_day"));
				TextView kd_in_delivery_num = (TextView) view
						.findViewById(R.id.kd_in_delivery_num);
				kd_in_delivery_num.setText(mydatamap
						.get("kd_in_delivery_num"));
				TextView pkst_pay_freight = (TextView) view
						.findViewById(R.id.pkst_pay_freight);
				pkst_pay_freight
						.setText(mydatamap.get("pkst_pay_freight"));
				TextView pkst_collection_delivery = (TextView) view
						.findViewById(R.id.pkst_collection_delivery);
				pkst_collection_delivery.setText(mydatamap
						.get("pkst_collection_delivery"));
				TextView pksj_in_count = (TextView) view
						.findViewById(R.id.pksj_in_count);
				pksj_in_count.setText(mydatamap.get("pksj_in_count"));
				TextView pksj_in_acount = (TextView) view
						.findViewById(R.id.pksj_in_acount);
				pksj_in_acount.setText(mydatamap.get("pksj_in_acount"));
				TextView pksj_no_acount = (TextView) view
						.findViewById(R.id.pksj_no_acount);
				pksj_no_acount.setText(mydatamap.get("pksj_no_acount"));

				Button btn_2 = (Button) view.findViewById(R.id.btn_2);
				// The row index is encoded in the button id: row 3 gets 2003, and its click reads
				// list entry 2003 - 2000 = 3; btn_3 uses 3000 the same way.
				btn_2.setId(i + 2000);
				btn_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String year = ((TextView) findViewById(R.id.year))
								.getText().toString();
						String month = ((TextView) findViewById(R.id.month))
								.getText().toString();
						String day = ((TextView) findViewById(R.id.day))
								.getText().toString();
						param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA";
						param_ += "&method=send_month_report_byemail";
						param_ += "&year=" + year;
						param_ += "&month=" + month;
						param_ += "&day=" + day;
						// The list is read at click time, so after a refresh the same index points
						// into the new list.
						param_ += "&pkc_ref_uiid="
								+ list.get(view.getId() - 2000).get(
										"pkc_ref_uiid");
						param_ += ServerUtil.addparams(mContext);
						// type 0 makes the handler only toast the reply instead of redrawing the
						// table.
						type = 0;
						new Thread(runnable()).start();
					}
				});
				Button btn_3 = (Button) view.findViewById(R.id.btn_3);
				btn_3.setId(i + 3000);
				btn_3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						String year = ((TextView) findViewById(R.id.year))
								.getText().toString();
						String month = ((TextView) findViewById(R.id.month))
								.getText().toString();
						String day = ((TextView) findViewById(R.id.day))
								.getText().toString();
						param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA";
						// Same request as the monthly button but with the daily report method;
						// both send the date fields as they stand at click time.
						param_ += "&method=send_day_report_byemail";
						param_ += "&year=" + year;
						param_ += "&month=" + month;
						param_ += "&day=" + day;
						param_ += "&pkc_ref_uiid="
								+ list.get(view.getId() - 3000).get(
										"pkc_ref_uiid");
						param_ += ServerUtil.addparams(mContext);
						type = 0;
						new Thread(runnable()).start();
					}
				});
				layout_datatable.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initview() {
		frame = (FrameLayout) findViewById(R.id.frame_1);
		findViewById(R.id.monthlayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frame.setVisibility(View.INVISIBLE);
				// type is set before showpopview because showMessTypeData chooses month or day
				// entries by it.
				type = 2;
				// A second tap on the same field closes the open popup instead of building
				// another.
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
				type = 3;
				if (popupwindow != null && popupwindow.isShowing()) {
					hiddenpopview(v);
				} else {
					showpopview(v);
				}
			}
		});
	}
	private void hiddenpopview(View v) {
		// Guarded so a call with no popup, or one already closed, leaves the overlay as it is.
		if ((popupwindow != null) && (popupwindow.isShowing())) {
			popupwindow.dismiss();
			frame.setVisibility(View.GONE);
		}
	}
	private void showpopview(View v) {
		initmPopupWindowView(v);
		// Anchors the popup below v with an 8 pixel vertical offset.
		popupwindow.showAsDropDown(v, 0, 8);
		frame.setVisibility(View.VISIBLE);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initmPopupWindowView(View v) {
		 // The anchor is passed as parent only for layout parameters, so v must be a
		 // RelativeLayout or the cast throws.
		 View customView = getLayoutInflater().inflate(
				 R.layout.activity_sms_popupview, (RelativeLayout) v, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, 120, 520);
		// 获取控件的坐标
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// 得到x和y坐标
		int x = location[0];
		int y = location[1];
		// Placed at the anchor's window position shifted left by its width and down by its height;
		// an anchor at (300, 100) sized 80 by 40 gives (220, 140).
		popupwindow.showAtLocation(v, Gravity.TOP|Gravity.CENTER_HORIZONTAL, x
				- v.getWidth(), y + v.getHeight());
		_LinearLayout = (LinearLayout) customView
				.findViewById(R.id.popuprelativelayout);
		// Filled after creation, so the entries follow the type set by the tapping listener.
		showMessTypeData();
	}

	private void showMessTypeData() {
		_LinearLayout.removeAllViews();
		switch (type) {
		case 2:
			// Month entries 1 to 12, zero-padded to match the MM format, so 7 shows as "07".
			for(int i = 1; i < 13; i++){
				  View popitemview = View.inflate(mContext, R.layout.activity_sms_popupview_item, null);
				  TextView value = (TextView)popitemview.findViewById(R.id.value);
				  if(i<10){
					  value.setText("0"+i);
				  }else{
					  value.setText(""+i);
				  }
				  // The entry ids start at 5001, but the click handler does not read them; it uses
				  // the tapped text.
				  value.setId(5000+i);
				  value.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView)findViewById(R.id.month)).setText(((TextView)v).getText().toString());
						if ((popupwindow != null) && (popupwindow.isShowing())) {
							popupwindow.dismiss();
							frame.setVisibility(View.GONE);
						}
						// The refresh sets type back to 2 after the field is updated.
						refreshBldKdAcount();
					}
				  });
				  _LinearLayout.addView(popitemview);
			}
			break;

		case 3:
			// Day entries 1 to 31 for every month, zero-padded like the dd format; the value is
			// not checked against the chosen month.
			for(int i = 1; i < 32; i++){
				  View popitemview = View.inflate(mContext, R.layout.activity_sms_popupview_item, null);
				  TextView value = (TextView)popitemview.findViewById(R.id.value);
				  if(i<10){
					  value.setText("0"+i);
				  }else{
					  value.setText(""+i);
				  }
				  value.setId(5000+i);
				  value.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView)findViewById(R.id.day)).setText(((TextView)v).getText().toString());
						if ((popupwindow != null) && (popupwindow.isShowing())) {
							popupwindow.dismiss();
							frame.setVisibility(View.GONE);
						}
						// Same flow as the month picker: write the field, close the popup, then
						// query with the new day.
						refreshBldKdAcount();
					}
				  });
				  _LinearLayout.addView(popitemview);
			}
			break;
		}
	}

	/**
	 * Request string shared by all three request paths; runnable() copies it when called, so a
	 * later rebuild does not change a thread already started.
	 */
	private String param_;
}

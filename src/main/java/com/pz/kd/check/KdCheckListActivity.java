/*
 * Shows a server-supplied list of check records as table rows, with back, refresh and reset
 * buttons. Each request stores its query in param_ and a mode in type, then starts the shared
 * runnable on a new thread. The reply goes to handler on the UI thread, which reads type to choose
 * what to do. A reset reply is shown as a toast and followed by a list reload. A list reply is
 * parsed into maps, and each map becomes a row whose number dials the phone and whose id opens
 * KdCheckActivity.
 */
package com.pz.kd.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

public class KdCheckListActivity extends Activity {

	private Context mContext;
	/**
	 * Query for the next request; runnable reads it when its thread runs, so it must be set before
	 * the thread starts.
	 */
	private String param_;
	/**
	 * Chooses how handler treats a reply: 0 for a reset result, 2 for list data; handler reads it
	 * when the reply arrives, not when the request was sent.
	 */
	private int type = 0;
	
	TableLayout layout_datatable = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_check_list);
		
		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		

		layout_datatable = (TableLayout) findViewById(R.id.layout_datalist);
		refreshdata();
		
		findViewById(R.id.btn_kd_refresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshdata();
			}
		});
		findViewById(R.id.btn_kd_check_reset).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_kd_check_reset();
			}
		});
	}

	/**
	 * Runs the GET with the current param_ and the test-mode flag, then passes the raw reply to
	 * handler under "value", because views may only be changed on the UI thread.
	 */
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			String return_data_ =
					ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);

		}
	};

	private void refreshdata(){
		param_ =
				"&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=refreshCheckListForClient"
						+ ServerUtil.addparams(mContext);
		type = 2;
		new Thread(runnable).start();
	}

	private void btn_kd_check_reset() {
		param_ =
				"&class=com.pz.pz_kd_something.PzKdCheckAction&method=resetcheck"
						+ ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable).start();
	}

	/**
	 * Created with the activity, so it handles messages on the UI thread, where rows can be
	 * rebuilt.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			
			switch (type){
			case 0:
				MessageUtil.showToast(return_data_, mContext);
				// Reloads the list so the table shows the states after the reset.
				refreshdata();
				break;
			case 2:
				showlistdata(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
				break;
			}
		}
	};
	
	private List<Map<String, String>> list = null;
	private void showlistdata(String return_data_){
		try{
			if(list!=null){
				list.clear();
			}
			list = JsonHelper.toMapList(return_data_);
			layout_datatable.removeAllViews();
			for(int index=0;index<list.size();index++){
				final Map<String, String> mydatamap = list.get(index);
				View view = View.inflate(mContext, R.layout.view_kd_check_item, null);
				// Rows with check state "0" are highlighted yellow; any other value keeps the
				// layout's default background.
				if("0".equals(mydatamap.get("pkst_check_state"))){
					view.setBackgroundColor(Color.YELLOW);				
				}
				ImageView pkc_logo_icon = (ImageView) view.findViewById(R.id.pkc_logo_icon);
				// Drops the last four characters of the logo file name, e.g. "abc.png" gives
				// "abc", which is then looked up as a drawable in the app package.
				String filename = mydatamap.get("pkc_logo_name").substring(0, mydatamap.get("pkc_logo_name").length() - 4);
				int id_up = mContext.getResources().getIdentifier(filename, "drawable",
						"com.fenrevio.xiaoshiqy");
				pkc_logo_icon.setImageResource(id_up);
				
				TextView pkst_mobile = (TextView) view.findViewById(R.id.pkst_mobile);
				String msg = mydatamap.get("pkst_mobile");
				String html = "";
				// Splits the number before its last four digits, e.g. "13800001234" shows as
				// "1380000-" followed by a red "1234".
				html += msg.substring(0, msg.length()-4);		
				html += "-";
				html += "<font  color=\"#ff0000\" >";
				html += msg.substring(msg.length()-4,msg.length());
				html += "</font>";
				pkst_mobile.setTextColor(Color.BLACK);
				pkst_mobile.setText(Html.fromHtml(html));

				pkst_mobile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the display dash so the tel URI holds only the number.
						Intent i=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+((TextView)v).getText().toString().replaceAll("-","")));
						mContext.startActivity(i);
					}
				});

				TextView pkst_noid = (TextView) view.findViewById(R.id.pkst_noid);
				pkst_noid.setText(mydatamap.get("pkst_noid"));
				pkst_noid.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, KdCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("pkst_noid", ((TextView)v).getText().toString());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
				   }
				});
				layout_datatable.addView(view);				
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

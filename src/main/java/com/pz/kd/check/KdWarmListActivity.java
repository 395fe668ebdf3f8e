/*
 * Fills three stacked lists, levels 1 to 3, shown in refreshkdlist_other, refreshkdlist_red and
 * refreshkdlist_yellow, from three server methods called one after another. A refresh starts level
 * 1. Each reply reaches handler on the UI thread tagged with its level in msg.what, is rendered
 * into that level's container, and then starts the request for the next level, stopping after
 * level 3. Each row shows a logo, a phone number that dials when tapped, an id that opens
 * KdCheckActivity, and an hours value that is red only for level 1.
 */
package com.pz.kd.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

public class KdWarmListActivity extends Activity {

	private Context mContext;
	private String param_;
	/**
	 * Level of the next request; it is copied into the runnable when the runnable is built, so
	 * changing it later does not relabel replies already in flight.
	 */
	private int type = 0;
	
	LinearLayout refreshkdlist_other = null;
	LinearLayout refreshkdlist_red = null;
	LinearLayout refreshkdlist_yellow = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_warm_list);
		
		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		

		refreshkdlist_other = (LinearLayout) findViewById(R.id.refreshkdlist_other);
		refreshkdlist_red = (LinearLayout) findViewById(R.id.refreshkdlist_red);
		refreshkdlist_yellow = (LinearLayout) findViewById(R.id.refreshkdlist_yellow);
		
		refreshotherdata();
		
		findViewById(R.id.btn_kd_refresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshotherdata();
			}
		});
	}

	/**
	 * Network call off the main thread; param_ and type are taken when the request starts, so
	 * callers set them first, and the reply carries its level in msg.what.
	 */
	Runnable runnable() {
		// These local copies fix the values at this point; the Runnable reads them rather than the
		// fields when its thread runs.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			String return_data_ =
					ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			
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
	 * Starts the level 1 request; handler then chains levels 2 and 3 after it.
	 */
	private void refreshotherdata(){
		param_ =
				"&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=refreshkdlist_other"
						+ ServerUtil.addparams(mContext);
		type = 1;
		new Thread(runnable()).start();
	}
	
	private void refreshkdlist_red(){
		param_ =
				"&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=refreshkdlist_red"
						+ ServerUtil.addparams(mContext);
		type = 2;
		new Thread(runnable()).start();
	}
	private void refreshkdlist_yellow(){
		param_ =
				"&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=refreshkdlist_yellow"
						+ ServerUtil.addparams(mContext);
		type = 3;
		new Thread(runnable()).start();
	}

	/**
	 * Created with the activity, so it runs on the UI thread and may change views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			
			// the three lists are loaded one after another
			switch (msg.what){
			case 0:
				MessageUtil.showToast(return_data_, mContext);
				refreshotherdata();
				break;
			case 1:
				// Each level is rendered before the next request is started; msg.what is the
				// level of the reply being handled.
				showlistdata(MessageUtil.noShowToastAndReturnData(return_data_, mContext),1);
				// Level 2 is requested only after level 1 has been shown, so only one of the three
				// requests runs at a time.
				refreshkdlist_red();
				break;
			case 2:
				showlistdata(MessageUtil.noShowToastAndReturnData(return_data_, mContext),2);
				refreshkdlist_yellow();
				break;
			case 3:
				showlistdata(MessageUtil.noShowToastAndReturnData(return_data_, mContext),3);
				// Level 3 ends the chain; no further request is started.
				break;
			}
		}
	};
	
	private List<Map<String, String>> list = null;
	/**
	 * level selects the container: 1 other, 2 red, 3 yellow; any other value clears nothing and
	 * adds none of the inflated rows.
	 */
	private void showlistdata(String return_data_,int level){
		try{
			if(list!=null){
				list.clear();
			}
			list = JsonHelper.toMapList(return_data_);
			// The level's list is cleared for every reply, so an empty reply empties it.
			if(level==1){
				refreshkdlist_other.removeAllViews();
			}
			if(level==2){
				refreshkdlist_red.removeAllViews();
			}
			if(level==3){
				refreshkdlist_yellow.removeAllViews();
			}
			
			for(int index=0;index<list.size();index++){
				final Map<String, String> mydatamap = list.get(index);
				View view = View.inflate(mContext, R.layout.view_kd_warm_item, null);
				ImageView pkc_logo_icon = (ImageView) view.findViewById(R.id.pkc_logo_icon);
				// Strips a four-character extension from the logo file name, e.g. "abc.png"
				// becomes "abc"; a company without such a name shows no logo.
				if (mydatamap.get("pkc_logo_name") != null && mydatamap.get("pkc_logo_name").length() >= 4) {
					String filename = mydatamap.get("pkc_logo_name").substring(0, mydatamap.get("pkc_logo_name").length() - 4);
					int id_up = mContext.getResources().getIdentifier(filename, "drawable",
							"com.fenrevio.xiaoshiqy");
					pkc_logo_icon.setImageResource(id_up);
				}
				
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
						// The id sent is the text of the tapped row, under the key "pkst_noid".
						bundle.putString("pkst_noid", ((TextView)v).getText().toString());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
				   }
				});
				
				TextView hours = (TextView) view.findViewById(R.id.hours);
				String hoursHtml = "";
				// Only level 1 hours are wrapped in red; levels 2 and 3 show plain text.
				if(level==1){
					hoursHtml += "<font  color=\"#ff0000\" >";					
				}
				hoursHtml += mydatamap.get("hours");
				if(level==1){
					hoursHtml += "</font>";
				}
				hours.setText(Html.fromHtml(hoursHtml));
				
				// Looks up the containers again by the same ids used in onCreate, so these are the
				// views already in the content layout.
				refreshkdlist_other = (LinearLayout) findViewById(R.id.refreshkdlist_other);
				refreshkdlist_red = (LinearLayout) findViewById(R.id.refreshkdlist_red);
				refreshkdlist_yellow = (LinearLayout) findViewById(R.id.refreshkdlist_yellow);
				if(level==1){
					refreshkdlist_other.addView(view);
				}
				if(level==2){
					refreshkdlist_red.addView(view);
				}
				if(level==3){
					refreshkdlist_yellow.addView(view);
				}
				
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows a help screen whose back control closes it and whose image counts rapid taps. Each tap
 * updates a counter and restarts a half-second timer, so the timer only fires once tapping pauses.
 * It posts an empty message to the handler, which picks its branch from the shared type field. The
 * tap branch switches on a management-page flag in SysPreference if the series was long enough,
 * then resets the count.
 */
package com.pz.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class KdHelpActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	/**
	 * Chooses the handler branch and is read when a message arrives, so it must be set before the
	 * work that posts that message starts.
	 */
	private int type = 0;
	private String[] areas = new String[]{};
	private String[] areaid = new String[]{};
	private String param;
	private TextView et_bld;
	/**
	 * The timer and task belong to the countdown started in delay(): each tap cancels the old
	 * task, and the handler cancels the timer once the countdown has run.
	 */
	private Timer delayTimer;  
    private TimerTask task; 
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_kd_help);
		findViewById(com.fenrevio.xiaoshiqy.R.id.modify_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imageView1 = (ImageView) findViewById(com.fenrevio.xiaoshiqy.R.id.imageView1);
        imageView1.setOnClickListener(this);
	}
	ImageView imageView1 = null;
	private void refreshCurrentData()
    {
	      param = "&class=com.pz.pz_kd_owner.Pz_kd_ownerA&method=findCurrentUserInfoForClient"+ServerUtil.addparams(mContext);
	      type = 12;
	      new Thread(runnable).start();
	}
	/**
	 * Runs on its own thread: it performs the GET with param and the work mode stored in
	 * SysPreference, then hands the reply text to the handler under the key "value", which the
	 * handler reads back.
	 */
	Runnable runnable = new Runnable(){
        @Override
        public void run() {
        	String returnData = ServerUtil.executeGet(param,SysPreference.getInstance(mContext).isWorkTestModel());
        	Message msg = new Message();  
            Bundle data = new Bundle();  
            data.putString("value",returnData);  
            msg.setData(data);  
            handler.sendMessage(msg);
        }
    };
    Handler handler = new Handler(){
		public void handleMessage(Message msg){  
			super.handleMessage(msg);
			String returnData = msg.getData().getString("value");
			// The message carries no branch of its own; the current value of type decides how it
			// is handled.
			switch (type) {
			case 0:
				// more than 20 rapid taps unlock the management page
				if(count>20)
				{
					SysPreference.getInstance(mContext).setkd_show_manage_page(true);
					Toast.makeText(getApplicationContext(), "已打开小柿快递管理权限", Toast.LENGTH_SHORT).show();
				}
				// Cancelling the timer and zeroing the count makes the next tap start a new
				// series, whether or not access was granted.
				delayTimer.cancel();
				count = 0;
				break;
			case 12:
				try {
					returnData = MessageUtil.showToastAndReturnData(returnData, mContext);
					 List<Map<String, String>> list = JsonHelper.toMapList(returnData);
					 Map<String, String> mydatamap = null;
					 List<String> dataList = new ArrayList<String>();
					 List<String> dataidList = new ArrayList<String>();
					 for (int i = 0; i < list.size(); i++) {
						   mydatamap = list.get(i);
						   dataList.add(mydatamap.get("ch_name"));
						   dataidList.add(mydatamap.get("id"));
					 }
					 areas = dataList.toArray(areas);
					 areaid = dataidList.toArray(areaid);
					 new AlertDialog.Builder(KdHelpActivity.this).setTitle("选择服务便利店")
					 .setItems(areas, new DialogInterface.OnClickListener() {
							   @Override
							   public void onClick(DialogInterface dialog, int which) {
								   MyPreference.getInstance(mContext).SetCurrentSelectDeptId(areaid[which]);
								   MyPreference.getInstance(mContext).SetCurrentSelectDeptName(areas[which]);
								   et_bld.setText(areas[which]);
								   dialog.dismiss();
							   }
					   }).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  break;
			}
		}  
	};
	@Override
	public void onClick(View v) {
		if (v.getId() == com.fenrevio.xiaoshiqy.R.id.imageView1) {
			// Set before delay() so that the timer's empty message is treated as the end of a tap
			// series.
			type = 0;
	        long secondTime = System.currentTimeMillis();
	        // taps within the interval count as one consecutive series
	        if (secondTime - firstTime <= interval)
	        	count++;
	        else 
	        	count = 1;
	        delay();
	        // Stored only after the comparison, so each gap is measured between successive taps.
	        // With taps at 0, 300, 700 and 1300 ms, the count goes 1, 2, 3 and then back to 1,
	        // because the last gap of 600 ms exceeds interval.
	        firstTime = secondTime;
		}
	}

	private int count = 0;
	private long firstTime = 0;
	/**
	 * Used both as the largest gap between chained taps and as the delay before the series is
	 * evaluated, both 500 ms.
	 */
	private long interval = 500;
	// restarts the countdown; the handler evaluates the tap count once tapping stops
	private void delay(){
       if (task != null) 
            task.cancel();
       task = new TimerTask() {  
            @Override  
            public void run() {  
                Message message = new Message();  
                handler.sendMessage(message);  
            }  
        };  
        // Schedules a single run, interval ms after the latest tap, so the handler sees the final
        // count of the series.
        delayTimer = new Timer();  
        delayTimer.schedule(task, interval);
    }
}

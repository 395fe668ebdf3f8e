/*
 * Makes the screen's icon a hidden switch: quick taps are counted, and when they stop, a timer
 * posts an empty message to handler. If more than 20 taps were counted, handler turns on the
 * manage-page preference. Each tap restarts a 500 ms timer, so handler runs only after the user
 * pauses. For type 12, handler turns a server list into a dialog of names and stores the picked id
 * and name in MyPreference. As elsewhere, type and param_ are set before runnable starts on a new
 * thread, and the reply comes back through handler.
 */
package com.pz.kd.relativeus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

public class KdRelativeUsActivity extends Activity implements OnClickListener{
	private int type = 0;
	private Context mContext;
	private String param_;
	//运行线程，调用WebServer
	Runnable runnable = new Runnable() {
		public void run() {
    		String return_data_="";
    		return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	/*
	处理服务器返回结果及点击计时结束
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak") 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data=msg.getData().getString("value");
			switch(type){
			case 0:
				// A count above 20 means at least 21 taps, each within 500 ms of the one before.
				if(count>20){
					SysPreference.getInstance(mContext).setkd_show_manage_page(true);
					Toast.makeText(getApplicationContext(), "已打开小柿快递管理权限", Toast.LENGTH_SHORT).show();
				}
				// Cancels the timer that sent this message and resets the counter, so the next tap
				// starts a fresh run.
				delayTimer.cancel();
				count = 0;
				break;
			case 12:
				try {
					String data =  MessageUtil.showToastAndReturnData(return_data, mContext);
					List<Map<String, String>>  list = JsonHelper.toMapList(data);
					List<String> dataList = new ArrayList<String>();;  
					List<String> dataidList = new ArrayList<String>();; 
					for(int index=0;index<list.size();index ++){
						Map<String, String> mydatamap = list.get(index);
						dataList.add(mydatamap.get("ch_name"));
						dataidList.add(mydatamap.get("id"));
					}
					// areas and areaid are filled in the same loop order, so a dialog position
					// indexes both arrays.
					areas = dataList.toArray(areas);
					areaid = dataidList.toArray(areaid);
					AlertDialog.Builder builder = new AlertDialog.Builder(KdRelativeUsActivity.this).setTitle("选择服务便利店").setItems(areas,
							new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped row, and the same index reads both the id and
							// the name that are saved.
							MyPreference.getInstance(mContext).SetCurrentSelectDeptId(areaid[which]);
							MyPreference.getInstance(mContext).SetCurrentSelectDeptName(areas[which]);
							et_bld.setText(areas[which]);
							dialog.dismiss();
						}
					});
					builder.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Parallel arrays: entry i of areaid is the id for name i of areas.
	 */
	private String[] areas = {};  
	private String[] areaid = {};  
	private TextView et_bld;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_relative_us);
		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
	}
	/**
	 *刷新当前用户的信息
	 */
	private void refreshCurrentData(){
		param_ ="&class=com.pz.pz_kd_owner.Pz_kd_ownerA&method=findCurrentUserInfoForClient";
		param_+=ServerUtil.addparams(mContext);
		// Type 12 sends the reply to the branch that builds the selection dialog.
		type = 12;
		new Thread(runnable).start();
	}
	ImageView imageView1 = null;
	
	//连续点击图标超过20次开放快递管理权限
	private int count = 0;
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imageView1){
			// Type 0 makes handler treat the timer's empty message as the end of a tap run.
			type = 0;
			long secondTime = System.currentTimeMillis();
			// A tap within 500 ms of the previous one extends the run, and a slower tap restarts
			// it at 1. firstTime starts at 0, so the first tap always gives count 1.
			if (secondTime - firstTime <= interval) {
				count++;
			}else{
				count = 1;
			}
			delay();
			// Stored after delay() so the next tap is measured against this one.
			firstTime = secondTime;
		}
	}
	private long firstTime = 0;
	/**
	 * Serves both as the largest gap between counted taps and as the quiet time before a run is
	 * judged.
	 */
	private long interval = 500;	//0.5.s
	private Timer delayTimer;
	private TimerTask task;
	/**
	 * Cancels any pending task and timer and schedules a new one, so only one message arrives,
	 * interval ms after the last tap. For example, taps at 0, 300 and 600 ms give count 3 and one
	 * message at about 1100 ms.
	 */
	private void delay(){
		if(task != null){
			task.cancel();
		}
		if(delayTimer != null){
			delayTimer.cancel();
		}
		task = new TimerTask(){
			@Override
			public void run() {
				// The message carries no data. With type 0, handler only looks at count.
				Message message = new Message();
				handler.sendMessage(message);
			}
		};
		delayTimer = new Timer();
		delayTimer.schedule(task, interval);
	}
	
}

/*
 * Lets the user pick one of three work modes, stored as "0", "1" or "2" through SysPreference, and
 * set a boolean work setting. The mode stored here is the value that the request threads in this
 * package pass to ServerUtil.executeGet. On opening, all three buttons are painted white and the
 * one matching the stored mode is painted red. Each button's click writes its value and repaints
 * all three buttons, so exactly one stays red.
 */
package com.pz.set;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

public class KdSetSysConfigActivity extends Activity{
	private Context mContext;
	private int type = 0;
	private String param;
	
	private Button buttonSC;
	private Button buttonMN;
	private Button buttonCS;
	ToggleButton kd_work_hand;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_setpage_sysconfig);
		initview();
	}
	
	private void initview(){
		buttonSC = (Button) findViewById(R.id.buttonSC);
		buttonMN = (Button) findViewById(R.id.buttonMN);
		buttonCS = (Button) findViewById(R.id.buttonCS);
		// All three buttons are reset to white first, so only the branch below leaves one of them
		// red.
		buttonSC.setBackgroundColor(Color.WHITE);
		buttonMN.setBackgroundColor(Color.WHITE);
		buttonCS.setBackgroundColor(Color.WHITE);
		
		// highlight the currently selected work mode: "1", "2", otherwise "0"
		if(SysPreference.getInstance(mContext).isWorkTestModel()!=null&&"1".equals(SysPreference.getInstance(mContext).isWorkTestModel()))
			buttonMN.setBackgroundColor(Color.RED);
		else if(SysPreference.getInstance(mContext).isWorkTestModel()!=null&&"2".equals(SysPreference.getInstance(mContext).isWorkTestModel()))
			buttonCS.setBackgroundColor(Color.RED);
		else
			buttonSC.setBackgroundColor(Color.RED);
		// Each listener repaints all three buttons, not just its own, so the highlight always
		// follows the value that was last written.
		buttonSC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysPreference.getInstance(mContext).setWorkTestModel("0");
				buttonSC.setBackgroundColor(Color.RED);
				buttonMN.setBackgroundColor(Color.WHITE);
				buttonCS.setBackgroundColor(Color.WHITE);
			}
		});
		buttonMN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysPreference.getInstance(mContext).setWorkTestModel("1");
				buttonMN.setBackgroundColor(Color.RED);
				buttonSC.setBackgroundColor(Color.WHITE);
				buttonCS.setBackgroundColor(Color.WHITE);
			}
		});
		buttonCS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysPreference.getInstance(mContext).setWorkTestModel("2");
				buttonCS.setBackgroundColor(Color.RED);
				buttonSC.setBackgroundColor(Color.WHITE);
				buttonMN.setBackgroundColor(Color.WHITE);
			}
		});
		
		kd_work_hand = (ToggleButton) findViewById(R.id.kd_work_hand);
		// The toggle starts from the stored value, so the screen reflects the saved setting each
		// time it opens.
		kd_work_hand.setChecked(SysPreference.getInstance(mContext).iskd_work_hand());
		kd_work_hand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its state before its click listener runs, so isChecked here
				// returns the new state that is saved.
				SysPreference.getInstance(mContext).setkd_work_hand(kd_work_hand.isChecked());
			}
		});
	}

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
			switch (type) {
			case 11:
				if(!"".equals(returnData)&&returnData!=null&&!"null".equals(returnData)){
				}
				break;
			case 12:
				if(!"".equals(returnData)&&returnData!=null&&!"null".equals(returnData)){
				}
				break;
			case 13:
				if(!"".equals(returnData)&&returnData!=null&&!"null".equals(returnData)){
				}
				break;
			}
		}  
	};
}

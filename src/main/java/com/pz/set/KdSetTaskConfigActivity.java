/*
 * Shows three toggles, each mirroring a boolean setting in MyPreference. On opening, each toggle
 * is set from its stored value. Each click writes the toggle's new state straight back, so the
 * preferences always match the screen with no separate save step.
 */
package com.pz.set;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ToggleButton;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

public class KdSetTaskConfigActivity extends Activity{
	private Context mContext;
	private int type = 0;
	private String param;
	ToggleButton chk_send_model = null;
	ToggleButton auto_send_sms = null;
	ToggleButton open_sms_listen = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_setpage_taskconfig);
		initview();
	}
	
	private void initview(){
		// All three toggles must be found before any listener is attached, because each listener
		// reads its own field when it fires.
		chk_send_model = (ToggleButton) findViewById(R.id.chk_send_model);
		auto_send_sms = (ToggleButton) findViewById(R.id.auto_send_sms);
		open_sms_listen = (ToggleButton) findViewById(R.id.open_sms_listen);
		
		chk_send_model.setChecked(MyPreference.getInstance(mContext).getchk_send_model());
		chk_send_model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its state before this listener runs, so the value saved is
				// the state the user just selected.
				MyPreference.getInstance(mContext).Setchk_send_model(chk_send_model.isChecked());
			}
		});
		
		// This toggle follows the same pattern as the one above: it reads the saved value on
		// opening and writes the new state on each click.
		auto_send_sms.setChecked(MyPreference.getInstance(mContext).getauto_send_sms());
		auto_send_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPreference.getInstance(mContext).Setauto_send_sms(auto_send_sms.isChecked());
			}
		});
		
		// This toggle also follows that pattern, reading its saved value on opening and writing
		// its new state on each click.
		open_sms_listen.setChecked(MyPreference.getInstance(mContext).getopen_sms_listen());
		open_sms_listen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPreference.getInstance(mContext).Setopen_sms_listen(open_sms_listen.isChecked());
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

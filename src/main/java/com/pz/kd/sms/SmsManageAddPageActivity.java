/*
 * Lets the user write an SMS template and send it to the server, either saved as is or saved and
 * applied. The content box is capped at 36 characters, and a live character count and a count of
 * 36-character pieces are shown as the user types. Four buttons append fixed bracketed placeholder
 * tokens. Each save builds the query in param_, sets type to 0 and starts a worker thread running
 * runnable. The handler then shows the server reply and closes the page when the reply reports
 * success.
 */
package com.pz.kd.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

public class SmsManageAddPageActivity extends Activity implements OnClickListener {
	
	private Context mContext;
	/**
	 * Starts at 7, which no handler branch matches, so a reply is acted on only after a save has
	 * set it to 0.
	 */
	private int type=7;
	/**
	 * Query string built by the save methods; the runnable reads this field when its thread runs,
	 * not when the thread is started.
	 */
	private String param_ = "";
	private EditText pkm_title=null;
	private EditText pkm_content=null;
	private TextView sms_content_length=null;
	private TextView sms_content_count=null;
	
    /**
     * Runs on the worker thread that each save starts, keeping the blocking GET off the main
     * thread. The reply goes to the handler in a Bundle under "value".
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
          String return_data_ = ServerUtil.executeGet(param_, 
          SysPreference.getInstance(mContext).isWorkTestModel());
          Message msg = new Message();
          Bundle data = new Bundle();
          data.putString("value", return_data_);
          msg.setData(data);
          handler.sendMessage(msg);
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. If the reply does not report success, the page stays open and the user can
     * save again.
     */
    Handler handler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            String return_data_ = msg.getData().getString("value"); 
            boolean resultsuccess;
			switch (type) {
			case 0:
				resultsuccess=MessageUtil.showToastReturnSucess(return_data_,mContext);
				if(resultsuccess){finish();}
				break;
			}
        }  
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_sms_template_add);
		findViewById(R.id.modify_back).setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		pkm_title=(EditText)findViewById(R.id.pkm_title);
		findViewById(R.id.btn_sms_save).setOnClickListener(this);
		findViewById(R.id.btn_sms_saveandapply).setOnClickListener(this);
		
		pkm_content=(EditText)findViewById(R.id.pkm_content);
		sms_content_length=(TextView)findViewById(R.id.sms_content_length);
		sms_content_count=(TextView)findViewById(R.id.sms_content_count);
		
		pkm_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable contentEditable = pkm_content.getText();
				sms_content_length.setText(contentEditable.toString().length()+"");
				if(contentEditable.toString().length() % 36==0){
					sms_content_count.setText(contentEditable.toString().length()/36+"");
				}else{
					sms_content_count.setText(contentEditable.toString().length()/36+1+"");
				}
				// Cuts the text back to 36 characters. This setText fires onTextChanged again,
				// which redraws the labels as 36 and 1. setSelection then moves the cursor to the
				// end, because setText does not keep it there.
				if(contentEditable.toString().length()>36){
					pkm_content.setText(contentEditable.toString().subSequence(0, 36));
					pkm_content.setSelection(pkm_content.getText().length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		}); 
		
		findViewById(R.id.btn_visible1).setOnClickListener(this);
		findViewById(R.id.btn_visible2).setOnClickListener(this);
		findViewById(R.id.btn_visible3).setOnClickListener(this);
		findViewById(R.id.btn_visible4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_sms_save) {
				sms_save();
			}else if (id == R.id.btn_sms_saveandapply) {
				sms_saveandapply();
			}
			else if (id == R.id.btn_visible1) {
				pkm_content.setText(pkm_content.getText().toString()+"【快递公司】");
				pkm_content.setSelection(pkm_content.getText().toString().length());
			}
			else if (id == R.id.btn_visible2) {
				pkm_content.setText(pkm_content.getText().toString()+"【便利店地址】");
				pkm_content.setSelection(pkm_content.getText().toString().length());
			}
			else if (id == R.id.btn_visible3) {
				pkm_content.setText(pkm_content.getText().toString()+"【便利店电话】");
				pkm_content.setSelection(pkm_content.getText().toString().length());
			}
			else if (id == R.id.btn_visible4) {
				pkm_content.setText(pkm_content.getText().toString()+"【快递单号】");
				pkm_content.setSelection(pkm_content.getText().toString().length());
			}
	}
	
	/**
	 * Sends only the encoded content plus ServerUtil.addparams; type 0 lets the handler close the
	 * page on success.
	 */
	private void sms_save() {// 保存短信模板
		param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=doSmsSaveForClient"
		+"&pkm_content="+ServerUtil.encodeParam(pkm_content.getText().toString())
		+ ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable).start();
	}
	
	/**
	 * Same request and reply handling as sms_save, but it calls the server's save-and-apply
	 * method.
	 */
	private void sms_saveandapply() {// 保存并申请短信模板
		param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=doSmsSaveAndApplyForClient"
		+"&pkm_content="+ServerUtil.encodeParam(pkm_content.getText().toString())
		+ ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable).start();
	}
}

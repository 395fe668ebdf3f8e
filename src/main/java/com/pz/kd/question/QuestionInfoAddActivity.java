/*
 * Lets the user pick a question type and send a suggestion to the server. On creation it requests
 * the type list, and the reply becomes a RadioGroup whose buttons carry ids of 100 plus their list
 * index. Checking a button stores that entry's pqt_uiid, and the submit button sends it with the
 * text field. Both requests share param_ and type: the caller sets them, then starts runnable on a
 * new thread, which posts the raw reply to handler, where type decides whether to close the screen
 * or rebuild the list.
 */
package com.pz.kd.question;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class QuestionInfoAddActivity extends Activity {
	/**
	 * Tells handler how to treat the next reply: 0 for the save result, 1 for the type list. It is
	 * read when the reply arrives, so it must be set before the thread starts.
	 */
	private int type = 0;
	private Context mContext;
	/**
	 * Query string for the next request, written just before runnable is started and read on the
	 * worker thread.
	 */
	private String param_;
	//运行线程，调用server
	Runnable runnable = new Runnable() {
		public void run() {
			String return_data_="";
			// Blocking network call, so it runs off the main thread. The preference's
			// isWorkTestModel flag is passed along with the query.
			return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			// The reply goes through handler, which was created on the main thread, so the UI is
			// only touched there.
			handler.sendMessage(msg);
		}
	};
	/*
	处理服务器返回结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_=msg.getData().getString("value");
			switch(type){
			case 0:
				// The screen closes only when this call returns true for the reply.
				if(MessageUtil.showToastReturnSucess(return_data_, mContext)){
					finish();
				}
				break;
			case 1:
				String data =  MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				try {
					// Parse failures are only printed. Because the old views are removed before
					// parsing, the list area may be left empty.
					showAllCollectionInfo(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	//问题类型列表小布局
	private LinearLayout kd_collection_list = null;
	/**
	 * 保存列表数组
	 */
	private List<Map<String, String>> list = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.view_kd_question_add);
		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.traceroute_rootview).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//点击其他地方，隐藏键盘
    			int view_id = v.getId();
    			switch(view_id){
    			// Only a clicked view whose id equals 555 hides the soft keyboard; any other id
    			// does nothing.
    			case 555:
    				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		        imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
    		        break;
    			}
			}
		});
		//提交信息
		findViewById(R.id.button1).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//处理防重复点击
				if (CommonUtils.isFastDoubleClick500()) {
					Toast.makeText(mContext, "请求已提交，请无连续点击！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The suggestion text is encoded through ServerUtil. pqt_ref_uiid is empty
						// until a type is checked, so submitting without a choice sends an empty
						// value.
						param_ ="&class=com.pz.pz_question_info.PzQuestionInfoAction&method=saveKdSendForClient"+
								"&pqi_suggest="+ServerUtil.encodeParam(((EditText)findViewById(R.id.editText1)).getText().toString())+
								"&pqt_ref_uiid="+pqt_ref_uiid;
						param_ += ServerUtil.addparams(mContext);
						System.out.println(param_);
						// Marks the reply as a save result, so handler closes the screen on
						// success.
						type=0;
						new Thread(runnable).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Loads the type list as soon as the screen is built.
		refreshCollectionlist();
	}
	/*
	请求问题类型列表
	 */
	private void refreshCollectionlist(){
		type = 1;
		param_ = "&class=com.pz.pz_question_type.PzQuestionTypeAction&method=getQuestionTypeList_ForClient"
				+"&pqt_type=1"
				+ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	private RadioGroup group ; 
	/**
	 * Set by the radio listener and empty until the user checks a button.
	 */
	private String pqt_ref_uiid="";
	/**
	 * @param actionJsonString
	 * @throws JSONException
	 * 处理函数：显示投诉问题的列表，并处理选择动作
	 */
	private void showAllCollectionInfo(String actionJsonString) throws JSONException{
		// The layout is looked up once and reused on later loads.
		if(kd_collection_list == null)
			kd_collection_list = (LinearLayout) findViewById(R.id.kd_collection_list);
		group = new RadioGroup(mContext);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Button ids are the index plus 100, so subtracting 100 gives back the list
				// position. For example, the third button has id 102 and reads list.get(2).
				pqt_ref_uiid = list.get(checkedId-100).get("pqt_uiid");
			}
		});
		// Old options are cleared before the new group is added, so repeated loads don't stack
		// groups.
		kd_collection_list.removeAllViews();
		list = JsonHelper.toMapList(actionJsonString);
		for(int index=0;index<list.size();index ++){
			Map<String, String> mydatamap = list.get(index);
			RadioButton r1 = new RadioButton(this);
			r1.setText(mydatamap.get("pqt_title"));
			r1.setId(index+100);
			group.addView(r1);
		}
		kd_collection_list.addView(group);
	}
}

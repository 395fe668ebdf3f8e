/*
 * Shows the list of waiting tasks fetched from the server and lets the user start handling one.
 * refreshdata() and dealQuestion() set param_ and type, then runnable() copies both into a
 * background thread that calls ServerUtil.executeGet and posts the reply to handler. The handler
 * rebuilds the rows for type 1, and for type 0 shows the server's message and refreshes. Row
 * buttons carry offset ids, so a click maps back to the pkq_uiid kept in dataList.
 */
package com.pz.kd.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 此类描述的是：待处理任务列表的ACTIVITY
 * type类型的定义：
 * 0：启用处理
 * 1：查询待处理任务列表
 * 2：刷新列表
 * 
 */
public class KdTaskActivity extends Activity {
	private Context mContext;//上下文
	
	/**
	 * Query string of the next request; it must be set before runnable() is called.
	 */
	private String param_;//参数
	/**
	 * Set just before each request starts; runnable() hands it with the reply to handleMessage,
	 * which picks its branch by it.
	 */
	private int type = 0;//返回结果的处理类型
	
	LinearLayout layout_datalist = null;//显示数据列表的线性布局
	//thread
	Runnable runnable(){
		// Copies both fields now, so a later request overwriting them does not change the one this
		// thread sends.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable(){
		public void run(){
			// The network call runs on the background thread; the test-mode flag from
			// SysPreference is passed along with the request.
			String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
		      Message msg = new Message();
		      Bundle data = new Bundle();
		      data.putString("value", return_data_);
		      msg.setData(data);
		      msg.what = type;
		      // Hands the reply to the handler, which runs it on the main thread, where views may
		      // be changed.
		      handler.sendMessage(msg);
		}
	};//thread
	}
	
	/**
	 * Entry i holds the pkq_uiid of row i, so button ids minus their offset index into it.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();//数据保存集合
	
	/**
	 * Built while the Activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	Handler handler = new Handler() {// 处理返回信息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			
			// Branches on the type of the request that produced this reply.
			switch(msg.what){
			case 0://启用答题
				MessageUtil.showToastReturnSucess(return_data_,mContext);//显示返回的执行消息
				refreshdata();//刷新列表数据
				break;
			case 1://根据业务返回不同类型的数据
				//显示任务信息
				String returndata = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				try {
					// The old rows and ids are cleared first, so dataList indexes stay in step
					// with the new rows; a JSONException leaves the list empty or only partly
					// rebuilt.
					layout_datalist.removeAllViews();
					dataList.clear();
					List<Map<String,String>> list = JsonHelper.toMapList(returndata);
					for(int index = 0;index<list.size();index++){
						Map<String,String> mydatamap = list.get(index);
						dataList.add(mydatamap.get("pkq_uiid"));
						
						View view = View.inflate(mContext, R.layout.view_kd_taskline, null);
						//获取各字段控件
						TextView pkst_noid = (TextView)view.findViewById(R.id.pkst_noid);
	            		TextView pkst_mobile = (TextView)view.findViewById(R.id.pkst_mobile);
	            		TextView pkst_lianximobile = (TextView)view.findViewById(R.id.pkst_lianximobile);
	            		TextView pkst_remark = (TextView)view.findViewById(R.id.pkst_remark);
	            		TextView pkq_sumbit_user = (TextView)view.findViewById(R.id.pkq_sumbit_user);
	            		TextView pkq_sumbit_time = (TextView)view.findViewById(R.id.pkq_sumbit_time);
	            		//赋值
	            		pkst_noid.setText("单号："+mydatamap.get("pkst_noid"));
	            		pkst_mobile.setText("系统电话："+mydatamap.get("pkst_mobile"));
	            		pkst_lianximobile.setText("速递易电话："+mydatamap.get("pkst_lianximobile"));
	            		pkst_remark.setText(mydatamap.get("pkst_remark"));
	            		pkq_sumbit_user.setText(mydatamap.get("pkq_sumbit_user"));
	            		pkq_sumbit_time.setText(mydatamap.get("pkq_sumbit_time"));
	            		//小时数
	            		TextView hours = (TextView)view.findViewById(R.id.hours);
	            		String huors = "";
	            		hours.setText("超时："+Html.fromHtml(huors)+"小时");
	            		
	            		Button button = (Button)view.findViewById(R.id.taskfinish);
	            		// For example, the row at index 2 gets id 1002, and the click subtracts
	            		// 1000 to read dataList.get(2).
	            		button.setId(index+1000);
		            	button.setOnClickListener(new Button.OnClickListener(){
		    				@Override
		    				public void onClick(View v) {
		    					dealQuestion(dataList.get(v.getId()-1000));
		    				}
		            	});
		            	
		            	Button button2 = (Button)view.findViewById(R.id.button2);
		            	// A separate offset of 2000 keeps these ids apart from the finish buttons
		            	// for up to 1000 rows.
		            	button2.setId(index+2000);
		            	button2.setOnClickListener(new Button.OnClickListener(){
		    				@Override
		    				public void onClick(View v) {
		    					Toast.makeText(mContext, "暂不支持的业务处理："+dataList.get(v.getId()-2000), Toast.LENGTH_SHORT).show();
		    				}
		            	});
	            		
						layout_datalist.addView(view);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				refreshdata();//刷新列表数据
				break;
			}
		}
	};//处理返回信息
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_tasklist);
		
		layout_datalist = (LinearLayout)findViewById(R.id.layout_datalist);
		
		//刷新数据
		findViewById(R.id.researchdata).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				refreshdata();
			}
        });
		// Loads the list once when the screen opens; the refresh button repeats the same request.
		refreshdata();
	}
	
	/**
	 * 此方法描述的是：询问有什么任务
	 */
	private void refreshdata(){
		param_="&class=com.pz.pz_kd_question.Pz_kd_questionA&method=findWaitDealQuestionForClient"
				+ServerUtil.addparams(mContext);
		// Both fields are set before runnable() so that its copies describe this request.
		type = 1;
		new Thread(runnable()).start();
	}
	/**
	 * 此方法描述的是：启用答题
	 */
	private void dealQuestion(String pkq_uiid){
		param_="&class=com.pz.pz_kd_question.Pz_kd_questionA&method=dealQuestionForClient"
				+"&pkq_uiid="+pkq_uiid
				+ServerUtil.addparams(mContext);
		// A reply of type 0 shows the server message and then triggers a fresh list request.
		type = 0;
		new Thread(runnable()).start();
	}

}

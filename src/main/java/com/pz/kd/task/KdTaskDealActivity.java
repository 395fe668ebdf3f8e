/*
 * Shows the details of one item and sends review actions for it to the server. onCreate resolves
 * the item's number from an index extra and a list extra, then starts a background detail request,
 * and three buttons each build a request from the displayed number and the encoded remark. Each
 * request goes through runnable(), which copies param_ and type into a thread that calls
 * ServerUtil.executeGet and posts the reply to handler. The handler fills the detail views for
 * type 2 and shows a toast for a successful type 7 reply.
 */
package com.pz.kd.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * 此类描述的是：处理单个小件的ACTIVITY
 * type类型的定义：
 * 2：查询单个小件的详情
 * 7：审核结果
 * 
 */
public class KdTaskDealActivity extends Activity {
	private Context mContext;//上下文
	
	/**
	 * Query string of the next request; each button rebuilds it just before calling runnable().
	 */
	private String param_;//参数
	/**
	 * 2 = detail query, 7 = review actions; runnable() takes it along with the request to the
	 * handler.
	 */
	private int type = 0;//返回结果的处理类型
	
	//thread
	Runnable runnable(){
		// Copies the fields now, so clicks made while a request is running do not change what it
		// sends.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable(){
		public void run(){
			String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
		      Message msg = new Message();
		      Bundle data = new Bundle();
		      data.putString("value", return_data_);
		      msg.setData(data);
		      msg.what = type;
		      // The handler receives the reply on the main thread, so the views can be set there.
		      handler.sendMessage(msg);
		}
	};//thread
	}
	
	Handler handler = new Handler() {// 处理返回信息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			
			switch(msg.what){
			case 7://审核
				// A toast appears only when the raw reply contains the literal text
				// "success":true; any other reply, including empty or "null", shows nothing.
				if(!"".equals(return_data_)&&return_data_!=null&&!"null".equals(return_data_)&&return_data_.indexOf("\"success\":true")!=-1){
					Toast.makeText(mContext, "审核成功！", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 2://询问单个小件的详情
				// Empty, null or "null" replies are skipped and leave the views unchanged.
				if(!"".equals(return_data_)&&return_data_!=null&&!"null".equals(return_data_)){
					try {
						Map<String,String> datamap = JsonHelper.toMap(return_data_);
						// The reply is JSON whose "data" field is itself a JSON string, so it is
						// parsed a second time.
						if(!"".equals(datamap.get("data"))&&datamap.get("data")!=null&&!"null".equals(datamap.get("data"))){
							Map<String,String> datamap_ = JsonHelper.toMap(datamap.get("data"));
							TextView pkst_mobile = (TextView)findViewById(R.id.pkst_mobile);
							TextView pkst_time = (TextView)findViewById(R.id.pkst_time);
							TextView pkst_state = (TextView)findViewById(R.id.pkst_state);
							TextView pkst_detail_state = (TextView)findViewById(R.id.pkst_detail_state);
							TextView pkst_apply_remark = (TextView)findViewById(R.id.pkst_apply_remark);
							
							// pkst_noid is the field found in onCreate, not a local lookup.
							pkst_noid.setText(datamap_.get("pkst_noid"));
							pkst_mobile.setText(datamap_.get("pkst_mobile"));
							TextView pkst_mobile4 = (TextView)findViewById(R.id.pkst_mobile4);
							String str = datamap_.get("pkst_mobile");
							// Shows the last four digits only when the number is longer than four
							// characters; for example "13800001234" shows "1234".
							if(str!=null&&!"".equals(str)&&str.length()>4){
								pkst_mobile4.setText(str.substring(str.length()-4, str.length()));
							}
							pkst_time.setText(datamap_.get("pkst_time"));
							
							// State codes 1 to 4 get their labels; any other value, including a
							// missing one, shows the unknown label.
							if("1".equals(datamap_.get("pkst_state"))){
								pkst_state.setText("正常派件中");
			        		}else if("2".equals(datamap_.get("pkst_state"))){
			        			pkst_state.setText("标记滞留");
			        		}else if("3".equals(datamap_.get("pkst_state"))){
			        			pkst_state.setText("问题件退回");
			        		}else if("4".equals(datamap_.get("pkst_state"))){
			        			pkst_state.setText("取件完成");
			        		}else{
			        			pkst_state.setText("未知状态");
			        		}
							
							// Detail codes 1 to 6 get their labels; any other value shows the
							// unknown label.
							if("1".equals(datamap_.get("pkst_detail_state"))){
								pkst_detail_state.setText("站点派件中");
			        		}else if("2".equals(datamap_.get("pkst_detail_state"))){
			        			pkst_detail_state.setText("速递易派件中");
			        		}else if("3".equals(datamap_.get("pkst_detail_state"))){
			        			pkst_detail_state.setText("上门派件中");
			        		}else if("4".equals(datamap_.get("pkst_detail_state"))){
			        			pkst_detail_state.setText("约定地点派件中");
			        		}else if("5".equals(datamap_.get("pkst_detail_state"))){
			        			pkst_detail_state.setText("预约速递易");
			        		}else if("6".equals(datamap_.get("pkst_detail_state"))){
			        			pkst_detail_state.setText("其他情形");
			        		}else{
			        			pkst_detail_state.setText("未知状态");
			        		}
							
							ImageView pkc_logo_icon = (ImageView)findViewById(R.id.pkc_logo_icon);
							// Drops the last four characters, the extension, for example "abc.png"
							// becomes "abc"; a missing or shorter key leaves the logo as it is.
							if(datamap_.get("pkc_logo_icon")!=null&&datamap_.get("pkc_logo_icon").length()>=4){
								String filename = datamap_.get("pkc_logo_icon").substring(0, datamap_.get("pkc_logo_icon").length()-4);
					    		// Looks up by name in the app's package; an unmatched name yields 0.
					    		int id_up = mContext.getResources().getIdentifier(filename,"drawable","com.fenrevio.xiaoshiqy");
					    		pkc_logo_icon.setImageResource(id_up);
							}
				    		
				    		pkst_apply_remark.setText(datamap_.get("pkst_apply_remark"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};//处理返回信息
	
	/**
	 * Set in onCreate and read by the handler and by every button, which take the item number from
	 * this view's text.
	 */
	TextView pkst_noid = null;
	EditText pkst_remark = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_kd_taskdeal);
		
		Intent intent = getIntent();
        String noidindex = intent.getStringExtra("pkst_noid");
        ArrayList<String> dataList = intent.getStringArrayListExtra("datalist");
        // The extra is an index offset by 2000; for example "2003" picks dataList entry 3. A
        // non-numeric extra makes parseInt throw.
        String noid = dataList.get(Integer.parseInt(noidindex)-2000);
        
        pkst_noid = (TextView)findViewById(R.id.pkst_noid);
        pkst_noid.setText(noid);
        pkst_remark = (EditText)findViewById(R.id.pkst_remark);
        
		//查询单个小件的详细信息
    	param_="&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=findKdSomethingForClient"
    	+"&pkst_noid="+noid;
		type = 2;//询问单个小件
		// The request starts only for a real number; empty, null or the text "null" skips it.
		if(!"".equals(noid)&&noid!=null&&!"null".equals(noid)){
			new Thread(runnable()).start();
		}
		
		//登记收件人
		findViewById(R.id.btn_kd_check_owner).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "暂未支持登记办理，请手动登记！", Toast.LENGTH_SHORT).show();
			}
        });
		
		//审核订单
		findViewById(R.id.btn_kd_checksdy).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Remark text is encoded as one query value.
				param_="&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=checkKdToSDYForClient"
		    	+"&pkst_noid="+pkst_noid.getText().toString()
		    	+"&pkst_remark="+ServerUtil.encodeParam(pkst_remark.getText().toString());
				// Type 7 makes the handler check the reply for success.
				type = 7;//审核
				if(!"".equals(pkst_noid.getText().toString())&&pkst_noid.getText().toString()!=null&&!"null".equals(pkst_noid.getText().toString())){
					new Thread(runnable()).start();
				}
			}
        });
		
		//代他人签收
		findViewById(R.id.btn_kd_sign_other).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same request shape as the review button, but with a different server method.
				param_="&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=checkKdSignOtherForClient"
		    	+"&pkst_noid="+pkst_noid.getText().toString()
		    	+"&pkst_remark="+ServerUtil.encodeParam(pkst_remark.getText().toString());
				type = 7;//审核
				if(!"".equals(pkst_noid.getText().toString())&&pkst_noid.getText().toString()!=null&&!"null".equals(pkst_noid.getText().toString())){
					new Thread(runnable()).start();
				}
			}
        });
		
		//作忽略处理
		findViewById(R.id.btn_kd_commit_ignore).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same request shape again, with the ignore method.
				param_="&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=checkKdIgnoreForClient"
		    	+"&pkst_noid="+pkst_noid.getText().toString()
		    	+"&pkst_remark="+ServerUtil.encodeParam(pkst_remark.getText().toString());
				type = 7;//审核
				if(!"".equals(pkst_noid.getText().toString())&&pkst_noid.getText().toString()!=null&&!"null".equals(pkst_noid.getText().toString())){
					new Thread(runnable()).start();
				}
			}
        });
		
		//再次查询单个小件的详细信息
    	param_="&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=findKdSomethingForClient"
    	+"&pkst_noid="+noid;
		type = 2;//询问单个小件
		// Starts the same detail request a second time with the same parameters; each reply fills
		// the same views, so the one that arrives last is what stays on screen.
		if(!"".equals(noid)&&noid!=null&&!"null".equals(noid)){
			new Thread(runnable()).start();
		}
	}

}

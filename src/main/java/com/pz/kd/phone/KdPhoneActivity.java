/*
 * A dial-pad screen: it builds a number from key presses, shows the recent-call history fetched
 * from a server, and places a call in two network steps. The keypad's call area, a history row, or
 * a history callback each send the number to the server as a type 1 request on a background
 * thread. The handler then reads "tel_url" from the reply, and postForCall posts caller and called
 * numbers to that URL. Only a reply containing "<Ret>0</Ret>" opens the in-call screen. History
 * loads (type 2) share the same runnable, param_ and type fields, so the handler interprets each
 * reply by whichever request set those fields last.
 */
package com.pz.kd.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.activity.KdyCallIngActivity;
import com.jalrera.adapter1.CallMblHistoryAdapter;
import com.jalrera.bean.CallMblHistoryItem;
import com.jalrera.view.MyListView;
import com.fenrevio.xiaoshiqy.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 拨号页面
 * @ClassName: KdPhoneActivity 
 *
 */
public class KdPhoneActivity extends BaseActivity{
	/**
	 * Set to this activity and used for preferences, the adapter, server parameters and intents.
	 */
	private Context mContext;
	private Button button0,button1,button2,button3,button4,button5,
		button6,button7,button8,button9,buttonX,buttonJ;
	private LinearLayout buttonQ,buttonC,buttonS,linearMblNo,linearGetKey,linearKeyClose,linearKeyOpen;
	private TextView textViewMblNo;
	/**
	 * Digits typed on the keypad; every change to it is followed by setText so textViewMblNo shows
	 * the same value.
	 */
	private String mblNum;
	
	private MyListView listViewCallMblHistory;
	
	private String myMblNo; //本机号码
	/**
	 * Written by each dial path and read later by updataMbl, postForCall and the in-call intent,
	 * so it must stay unchanged until the call request finishes.
	 */
	private String callMblNo;//所拨打的号码
	
	/**
	 * 常用通话号码的适配器
	 */
	private CallMblHistoryAdapter callMblHistoryAdapter;
	/**
	 * 通话号码的列表
	 */
	private ArrayList<CallMblHistoryItem> callMblHistoryItems;
	/**
	 * Query string read by the shared runnable; each request start overwrites it before launching
	 * the thread.
	 */
	private String param_;//提交服务器数据
	/**
	 * 1 means save the dialled number and fetch a call URL; 2 means load the history. The handler
	 * switches on this value when a reply arrives.
	 */
	private int type = 0;  //区分什么类型请求
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Starting at 0 makes the first back press always more than 2000 ms after it, so that
		// press only shows the exit hint.
		mkeyTime = 0;
		mContext = this;
		setContentView(R.layout.view_phone);
		this.mContext = this;
		this.mblNum = "";
		this.myMblNo = "";
		this.callMblNo = "";
		// findViews must run before addAction, which attaches listeners to the views it looks up.
		findViews();
		addAction();
		/**
		 * 获取通话记录
		 */
		getMblHistory();
		
	}
	@Override
	public void findViews() {
		super.findViews();
		listViewCallMblHistory=(MyListView) findViewById(R.id.listViewCallMblHistory);
		listViewCallMblHistory.setDownRefreshFlag(false);//关闭上拉加载功能
		callMblHistoryAdapter=new CallMblHistoryAdapter(mContext);
		listViewCallMblHistory.setAdapter(callMblHistoryAdapter);
		
		button0=(Button) findViewById(R.id.button0);
		button1=(Button) findViewById(R.id.button1);
		button2=(Button) findViewById(R.id.button2);
		button3=(Button) findViewById(R.id.button3);
		button4=(Button) findViewById(R.id.button4);
		button5=(Button) findViewById(R.id.button5);
		button6=(Button) findViewById(R.id.button6);
		button7=(Button) findViewById(R.id.button7);
		button8=(Button) findViewById(R.id.button8);
		button9=(Button) findViewById(R.id.button9);
		buttonX=(Button) findViewById(R.id.buttonX);
		buttonJ=(Button) findViewById(R.id.buttonJ);
		buttonQ=(LinearLayout) findViewById(R.id.buttonQ);
		buttonC=(LinearLayout) findViewById(R.id.buttonC);
		buttonS=(LinearLayout) findViewById(R.id.buttonS);
		linearMblNo=(LinearLayout) findViewById(R.id.linearMblNo);
		linearGetKey=(LinearLayout) findViewById(R.id.linearGetKey);
		linearKeyClose=(LinearLayout) findViewById(R.id.linearKeyClose);
		linearKeyOpen=(LinearLayout) findViewById(R.id.linearKeyOpen);
		textViewMblNo=(TextView) findViewById(R.id.textViewMblNo);
		
		// The two layouts are toggled as a pair throughout the class, with exactly one of them
		// visible.
		linearKeyClose.setVisibility(View.GONE);
		linearKeyOpen.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void addAction() {
		super.addAction();
		button0.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		buttonX.setOnClickListener(this);
		buttonJ.setOnClickListener(this);
		buttonQ.setOnClickListener(this);
		buttonC.setOnClickListener(this);
		buttonS.setOnClickListener(this);
		linearMblNo.setOnClickListener(this);
		linearGetKey.setOnClickListener(this);
		// Both pull-to-refresh and load-more reload the whole history; there is no paging.
		listViewCallMblHistory.setOnRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getMblHistory();
			}

			
			
			@Override
			public void onLoadMore() {
				getMblHistory();
			}
		});
		listViewCallMblHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position is shifted down by one before indexing callMblHistoryItems, so
				// tapping position 3 reads item 2.
				int p=arg2-1;
				callMblNo = callMblHistoryItems.get(p).getMbl();
				myMblNo = MyPreference.getInstance(mContext).getCurrentUserMobile();
    			
				// The stored local number is checked before the dialled one, and the text "null"
				// is rejected just like an empty string.
				if (myMblNo == null || "".equals(myMblNo) || "null".equals(myMblNo)) {
					showToastText("本机号码为空，无法拨打电话！");
				} else {
					if (callMblNo == null || "".equals(callMblNo) || "null".equals(callMblNo)) {
						showToastText("请输入所拨打的电话号码！");
					} else {
						//确定拨打电话
		    			linearKeyClose.setVisibility(View.VISIBLE);
		    			linearKeyOpen.setVisibility(View.GONE);
						
						//更新常用通话的数据
						callMblHistoryAdapter.setP(p);
						callMblHistoryAdapter.setCallMblHistoryItems(callMblHistoryItems);
						callMblHistoryAdapter.notifyDataSetChanged();
						//让服务器更新通话记录
						updataMbl();
					}
				}	
			}
		});
		buttonS.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press on the delete key clears the whole number, whereas a short press
				// removes one character.
				if (mblNum.length() > 0) {
					mblNum = "";
					textViewMblNo.setText(mblNum);
				}
				if (textViewMblNo.getText() != null && !"".equals(textViewMblNo.getText())
						&& textViewMblNo.getText().length() > 0) {
				} else {
				}
				// Returning true consumes the long press so the short-press delete in onClick does
				// not also fire.
				return true;
			}
		});
	}
	@Override
	public void call(int callID, Object... args) {
		super.call(callID, args);
		// Posted by postForCall after the call URL reports success; the typed number is cleared
		// before the in-call screen opens.
		if (callID == Global.CALL_MBL_SUCCESS) {//拨打号码成功
			/**
			 * 输入号码取消
			 */
			if (mblNum.length() > 0) {
				mblNum = "";
				textViewMblNo.setText(mblNum);
			}
			
			Intent intent = new Intent(mContext, KdyCallIngActivity.class);
			intent.putExtra("callNo", callMblNo);
			// Uses REQ_FOR_CALL_BACK so onActivityResult can recognise the return and reload the
			// history.
			startActivityForResult(intent, Global.REQ_FOR_CALL_BACK);
		} else if (callID == Global.CALL_MBL_HISTORY_SUCCESS) {
			// Posted by showMblHistory after it has rebuilt callMblHistoryItems from the server
			// reply.
			Global.debug("通话－－电话号码列表长度："+callMblHistoryItems.size());
			//更新常用通话的数据
			callMblHistoryAdapter.setP(0);
			callMblHistoryAdapter.setCallMblHistoryItems(callMblHistoryItems);
			//刷新数据
			callMblHistoryAdapter.notifyDataSetChanged();
			
		} else if (callID == Global.CALL_MBL_HISTORY_MBL) {//拨打常用通话号码
			// args[0] must be a CallMblHistoryItem. Unlike a row tap, this path does not update
			// the adapter before sending.
			callMblNo = ((CallMblHistoryItem) args[0]).getMbl();
			myMblNo = MyPreference.getInstance(mContext).getCurrentUserMobile();
			
			if (myMblNo == null || "".equals(myMblNo) || "null".equals(myMblNo)) {
				showToastText("本机号码为空，无法拨打电话！");
			} else {
				if (callMblNo == null || "".equals(callMblNo) || "null".equals(callMblNo)) {
					showToastText("请输入所拨打的电话号码！");
				} else {
					//确定拨打电话
	    			linearKeyClose.setVisibility(View.VISIBLE);
	    			linearKeyOpen.setVisibility(View.GONE);
					
					//让服务器更新通话记录
					updataMbl();
				}
			}	
		}
	}
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		if (v == this.button0) 
		{
			// Each keypad key appends one character, including "*" and "#", and redraws the
			// number.
			this.mblNum += "0";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button1) {
			this.mblNum += "1";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button2) {
			this.mblNum += "2";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button3) {
			this.mblNum += "3";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button4)
		{
			this.mblNum += "4";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button5)
		{
			this.mblNum += "5";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button6)
		{
			this.mblNum += "6";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button7)
		{
			this.mblNum += "7";
			
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button8)
		{
			this.mblNum += "8";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.button9)
		{
			this.mblNum += "9";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.buttonX)
		{
			this.mblNum += "*";
			this.textViewMblNo.setText(this.mblNum);
		}
		else if (v == this.buttonJ)
		{
			this.mblNum += "#";
			this.textViewMblNo.setText(this.mblNum);
		}
		// dial the entered number
		else if (v == this.buttonC)
		{
			// The number is read from the trimmed text view rather than from mblNum.
			callMblNo = this.textViewMblNo.getText().toString().trim();
			myMblNo = MyPreference.getInstance(mContext).getCurrentUserMobile();
			if (myMblNo == null || "".equals(myMblNo) || "null".equals(myMblNo)) {
				showToastText("本机号码为空，无法拨打电话！");
			} else {
				if (callMblNo == null || "".equals(callMblNo) || "null".equals(callMblNo)) {
					showToastText("请输入所拨打的电话号码！");
				} else {
					//让服务器更新通话记录
					updataMbl();
				}
			}
		}
		else if (v == this.buttonS)
		{
			if (this.mblNum.length() > 0){
				// Backspace drops the last character; on an empty number it does nothing.
				this.mblNum = this.mblNum.substring(0, this.mblNum.length() - 1);
				this.textViewMblNo.setText(this.mblNum);
			}
		}
		else if (v == this.linearGetKey)
		{
			this.linearKeyClose.setVisibility(View.GONE);
			this.linearKeyOpen.setVisibility(View.VISIBLE);
		}
		else if (v == this.buttonQ)
		{
			this.linearKeyClose.setVisibility(View.VISIBLE);
			this.linearKeyOpen.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	 * @Title: showMblHistory 
	 * @Description: 显示通话的数据
	 * @param  @param dataString
	 * @return void
	 */
	public void showMblHistory(String dataString){
		// A null or empty reply leaves the existing list and the adapter untouched.
		if(dataString!=null&&!dataString.equals("")){
			try {
				// If parsing throws, the old list is kept and no redraw is posted, because the
				// exception occurs before the new list is created.
				List<Map<String, String>> list= JsonHelper.toMapList(dataString);
				callMblHistoryItems=new ArrayList<CallMblHistoryItem>();
				for (int i = 0; i < list.size(); i++) {
					CallMblHistoryItem callMblHistoryItem=new CallMblHistoryItem();
					// Each server record's "pks_mobilephone" and "pks_sendtime" become one history
					// item, in server order.
					callMblHistoryItem.setMbl(list.get(i).get("pks_mobilephone"));
					callMblHistoryItem.setTime(list.get(i).get("pks_sendtime"));
					callMblHistoryItems.add(callMblHistoryItem);
				}
				/**
				 * 更新常用通话的数据
				 */
				runCallFunctionInHandler(Global.CALL_MBL_HISTORY_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 
	 * @Title: getMblHistory 
	 * @Description: 获取通话记录
	 * @return void
	 */
	private void  getMblHistory(){
		// Together with the params from addparams2, this builds the history query that the
		// runnable sends.
		param_ = "&class=com.pz.pz_kd_sendinfo.Pz_kd_sendinfoA&method=refreshPhoneHistorylist";
	 	param_ += ServerUtil.addparams2(mContext);
	 	// type is set before the thread starts so that the handler parses the reply as history.
	 	type = 2;
		showProgressDialog();
		new Thread(runnable).start();
	}
	//把拨打的号码告诉服务器
	private void updataMbl(){
		//在这发送拨打的号码，成功后再调用拨打的方法，把拨打的方法写在Handler处理里面。
		param_ = "&class=com.pz.pz_kd_sendinfo.Pz_kd_sendinfoA&method=savePhoneLog_forclient";
		// The dialled number is appended to the query as typed, with no encoding step.
		param_ += "&pks_mobilephone=" + callMblNo;
	 	param_ += ServerUtil.addparams2(mContext);
	 	type = 1;
		showProgressDialog();
		new Thread(runnable).start();
	}
	final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs the blocking GET off the UI thread and passes the raw reply under the key
			// "value" to the handler. The handler runs on the thread that created the activity.
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	/**
	 * Set from the type 1 reply and read by postForCall as the POST target.
	 */
	public String callUrl= null; 
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			String dataString;
			switch (type) {
			case 1:
				// Reads the reply's data without showing a toast; a JSON error only prints a stack
				// trace and falls through to the null check.
				dataString = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				cancelLoadingDialog();
				try {
					Map<String, String> map = JsonHelper.toMap(dataString);
					callUrl= map.get("tel_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A missing "tel_url" ends the attempt with a failure toast, and no second request
				// is made.
				if (callUrl == null) {
					showToastText("呼叫失败");
				} else {
					//呼叫电话
					postForCall();
				} 
				break;
			case 2:
				// Both completion calls are made so that the list stops whichever indicator,
				// refresh or load-more, started the request.
				listViewCallMblHistory.onLoadMoreComplete();
				listViewCallMblHistory.onRefreshComplete();
				cancelLoadingDialog();
				dataString = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
				Global.debug("通话记录："+dataString);
				// A null result from noShowToastAndReturnData skips the update, so the previous
				// history stays visible.
				if (dataString != null) {
					showMblHistory(dataString);
				}
				break;
				

			default:
				break;
			}
		}
	};
	
	/**
	 * 
	 * @Title: postForCall 
	 * @Description: 呼叫电话
	 * @return void
	 */
	public void postForCall(){
		// This is the second network step: the local number goes as "caller" and the dialled one
		// as "called" to the URL the server returned.
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("caller", myMblNo);
		params.addBodyParameter("called", callMblNo);
 
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				callUrl, 
				params,
				new RequestCallBack<String>() {
 
					@Override
					public void onStart() {
					}
 
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					} 
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						cancelLoadingDialog();
						// Success is judged only by the substring "<Ret>0</Ret>" appearing in the
						// response body.
						if (result != null && result.contains("<Ret>0</Ret>")) {
							runCallFunctionInHandler(Global.CALL_MBL_SUCCESS);
						} else {
							showToastText("呼叫失败！");
						}
					}
 
					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure only dismisses the dialog and shows no message.
						cancelLoadingDialog();
					}
				});
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bool = true;
		// 监听后退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 得到监听的事件
			int action = event.getAction();
			// 判断当前的事件，如果按下执行方法
			if (action == KeyEvent.ACTION_DOWN) {
				long currentkeyTime = System.currentTimeMillis();
				// 计算监听时间大于两秒，则不退出程序
				long value = currentkeyTime - mkeyTime;
				// Press twice within 2000 ms to exit. For example, with a first press at 5000 ms,
				// mkeyTime becomes 5000 and the hint appears; a second press at 6500 gives a gap
				// of 1500 and finishes the activity.
				if (value > 2000) {
					mkeyTime = System.currentTimeMillis();
					Toast.makeText(KdPhoneActivity.this, "再按一次退出应用程序", Toast.LENGTH_LONG).show();
				} else {
					cancelLoadingDialog();
					finish();
				}

			}
		} else {
			// Other keys keep their default handling, while the back key is always consumed by
			// returning true.
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	private long mkeyTime;
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the in-call screen triggers a fresh history load.
        if (requestCode == Global.REQ_FOR_CALL_BACK && resultCode == Activity.RESULT_OK) {
        	//让服务器更新通话记录：重新获取通话记录
			getMblHistory();
        }
    }
}

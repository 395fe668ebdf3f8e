/*
 * Drives a courier login screen: it sends login, password-reset and follow-up queries to a server,
 * stores the returned account data in preferences, and leads the user on to the main screen. Every
 * request follows one pattern: a method writes the query into param_ and a branch code into type,
 * then starts runnable on a new thread, which performs the GET and posts the reply to handler. The
 * handler switches on type, so type must be set before the thread starts, and each reply is read
 * under whatever type holds when it arrives. A successful login chains a department query (2222)
 * and an SMS template query (3333), then either opens MainActivity or sends the user through a
 * company picker and an SMS page via onActivityResult. Fast repeated taps on the title reuse the
 * handler with branch 2 to unlock a system settings button.
 */
package com.fenrevio.xiaoshiqy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallarix.data.account.AccountManager;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.activity.SelectMoreActivity;
import com.jalrera.bean.AlertDialogItem;
import com.iflytek.cloud.SpeechUtility;
import com.pz.kd.sms.SmsManagePageActivity;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;
import com.pz.set.KdSetSysConfigActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LoginActivity extends BaseActivity{
	private Timer delayTimer;
	/**
	 * Query string read by runnable; each request method overwrites it just before starting a
	 * thread.
	 */
	private String param_;
	
	/**
	 * Selects the handler branch for the next reply: 0 password reset, 2 title-tap check, 10
	 * company list, 15 or 16 login, 2222 department, 3333 SMS templates.
	 */
	private int type = 0;
	
	private EditText user_code;
	private EditText user_pass;
	private TextView tvGetPassword;
	private Context mContext;
	
	private String user;
	private String pass;	
	
	private String comId;
	private String comName;
    private boolean isHaveMoBan;
    private TextView tv_login_title = null;
    /**
     * Title tap tracking: count grows while each tap comes within interval milliseconds of the
     * previous one, and firstTime holds the last tap time.
     */
    private int count = 0;  
  	private long firstTime = 0;  
  	private long interval = 500;  
	MediaPlayer runModelMediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//初始化讯飞语音
        SpeechUtility.createUtility(this, "appid=" + "YOUR_APP_ID");
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_login);
		
		// 初始化组件
		initView();
		
		//检测自动登陆，如果允许自动登陆，则不进入登陆界面
		ifAutoLogin();
		
		// 标题连续点击或帮助、联系我们的图标连续点击，任一打开后显示系统设置按钮
		if(SysPreference.getInstance(mContext).iskd_show_sys_set() || SysPreference.getInstance(mContext).iskd_show_manage_page()) findViewById(R.id.btn_kd_set_sys).setVisibility(View.VISIBLE);
		tv_login_title = (TextView) findViewById(R.id.tv_login_title);
		tv_login_title.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				// Each tap sets type to 2 so the delayed empty message from delay() lands in the
				// tap-count branch. Example: nine taps 300 ms apart give count 9, and 500 ms after
				// the last tap the handler sees count > 8.
				type = 2;				
				long secondTime = System.currentTimeMillis();  
				if (secondTime - firstTime > interval) {  
					count = 1;  
				} else { // 两次点击间隔不超过500ms 也就是连续点击  
					count++;  
				}  
				// Restarts the 500 ms timer on every tap, so the handler check runs once, after
				// the taps stop.
				delay();  
				firstTime = secondTime;
			}  
		});
	}
	
	private void initView(){
		user_code = (EditText) findViewById(R.id.user_code);
		user_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		user_pass = (EditText) findViewById(R.id.user_pass);
		tvGetPassword = (TextView)findViewById(R.id.btn_getpassword);
		
		findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				// Both fields are trimmed, so whitespace-only input counts as empty and no request
				// is sent.
				if(user_code.getText().toString().trim() == null || "".equals(user_code.getText().toString().trim())
						|| user_pass.getText().toString().trim() == null || "".equals(user_pass.getText().toString().trim())){
					showToastText("请输入账号或密码！");
					return;
				}
				
				// The login branch is set before gotologin starts the thread, so the reply is read
				// with type 15.
				type = 15;
				showProgressDialog();
				gotologin(user_code.getText().toString(), user_pass.getText().toString());
			}
		});
		
		findViewById(R.id.btn_register).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The result comes back through onActivityResult with the register request code.
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 
						Global.CALL_REGISTER_REQUEST_CODE);
			}
		});
		
		tvGetPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			// 判断登录账号长度是否为11位
			if (user_code.getText().length() != 11) {
				Toast.makeText(mContext, "您输入的用户名不存在", Toast.LENGTH_SHORT).show();
			} else {
				final AlertDialog dialog = new AlertDialog.Builder(
						LoginActivity.this).create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.dialog_tip);
				TextView tvTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
				TextView tvcontentr = (TextView) window.findViewById(R.id.tv_dialog_content);
				tvTitle.setText("重置密码");			
				tvcontentr.setText("新密码将以短信方式发送到当前登录手机上，确认重置您的登录密码？");
				Button btnEnter = (Button) window
						.findViewById(R.id.btn_dialog_enter);
				btnEnter.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						param_ = 
								"&class=com.pz.sys_base_user.SysbaseuserAction" 
								+ "&method=resetPassword" 								
								+ "&mobile="			
								+ encodeParam(user_code.getText().toString());
						// Branch 0 handles the reset reply; the request is sent only if the field
						// is non-empty and not the text "null", but the dialog is dismissed either
						// way.
						type = 0;
						if (!"".equals(user_code.getText().toString())
								&& user_code.getText().toString() != null
								&& !"null".equals(user_code.getText().toString())) {							
							new Thread(runnable).start();
						}

						dialog.dismiss();
					}
				});
				Button btnCancel = (Button) window
						.findViewById(R.id.btn_dialog_cancel);
				btnCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}		
			}
		});
		
		findViewById(R.id.btn_kd_set_sys).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				startActivity(new Intent(LoginActivity.this, KdSetSysConfigActivity.class));
			}
		});
		
		//初始化试运营语音提示
		runModelMediaPlayer = MediaPlayer.create(this, R.raw.runintestmodel);
	}
	
	//以下代码为核心的登陆代码
	protected void gotologin(String user_code,String user_pass) {
		// Values are URL-encoded; encodeParam returns null for null input, which string
		// concatenation writes as the text null.
		param_ = 
				"&class=com.pz.kd.user.UserAction" 
				+ "&method=kdlogin"
				+ "&devicetype=1"
				+ "&user_code="			
				+ encodeParam(user_code)
				+ "&user_pass="			
				+ encodeParam(user_pass);
		System.out.println("快递员login："+user_code);
		// The progress dialog is shown only when both values are non-empty and not "null", yet the
		// request below is started in every case.
		if (!"".equals(user_code)
				&& user_code != null
				&& !"null".equals(user_code)
				&& !"".equals(user_pass)
				&& user_pass != null
				&& !"null".equals(user_pass)) {		
			showProgressDialog();
		}
		new Thread(runnable).start();//登陆
	}
	
	/**
	 * Percent-encodes a value as UTF-8 for the query string; UTF-8 is a charset every Java
	 * platform must support, so the catch only turns the checked exception into an unchecked one.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Sets the login branch first, then logs in with the saved name and password only when a saved
	 * name exists and is neither empty nor "null"; otherwise nothing is sent and the screen stays
	 * open.
	 */
	protected void ifAutoLogin() {
	    type = 15;
        if (MyPreference.getInstance(mContext).getLoginName() != null 
                && !"".equals(MyPreference.getInstance(mContext).getLoginName()) 
                && !"null".equals(MyPreference.getInstance(mContext).getLoginName())) {
            gotologin(MyPreference.getInstance(mContext).getLoginName(),MyPreference.getInstance(mContext).getPassword());
        }
    }
	
	
	//Runnable中执行网络请求
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread. If executeGet throws, the exception is printed and no
				// message is posted, so the handler branch for this request does not run.
				String return_data_ = "-1";
				try {
					return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());//修改用户密码或者登陆				
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("value", return_data_);
					msg.setData(data);
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();				
				}
			}
		};
		
		//Handler中处理修改用户密码或其他任务的业务逻辑
		Handler handler = new Handler() {			
			// The handler is a field created while the activity is constructed, so it is bound to
			// the main thread's looper and every branch below runs on the UI thread.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Map<String, String> datamap;
				String return_data_ = msg.getData().getString("value");
				switch (type) {
				case 0:
					cancelLoadingDialog();
					// The reset link is disabled after any reset reply; the server message is
					// shown only if the reply is non-empty and not "null".
					tvGetPassword.setEnabled(false);
					if (!"".equals(return_data_) && return_data_ != null
							&& !"null".equals(return_data_)) {
						try {
							datamap = JsonHelper.toMap(return_data_);
							Toast.makeText(getApplicationContext(),
									datamap.get("message"),
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					cancelLoadingDialog();
					// count > 8 needs at least nine taps in a row; then the flag is saved and the
					// activity restarts itself so onCreate shows the settings button. The timer is
					// cancelled and count reset in every case.
					if(count>8){
						Toast.makeText(mContext, "成功开始系统设置功能！", Toast.LENGTH_SHORT).show();
						SysPreference.getInstance(mContext).setkd_show_sys_set(true);
						startActivity(new Intent(LoginActivity.this, LoginActivity.class));
						finish();
					}
					delayTimer.cancel();
					count = 0;
					break;
					// 判断登陆模式(登陆，异常信息)
				case 15:
					// No break here: branch 15 falls through into 16, so both login types share
					// the parsing below.
					cancelLoadingDialog();
				case 16:
					cancelLoadingDialog();
					try {
						datamap = JsonHelper.toMap(return_data_);
						// A reply whose data field is missing or empty is treated as a failure and
						// only its message is shown.
						if (datamap.get("data") == null || "".equals(datamap.get("data"))) {
							Toast.makeText(getApplicationContext(), datamap.get("message"), Toast.LENGTH_SHORT).show();
						} else {
							Map<String, String> datamap_ = JsonHelper.toMap(datamap.get("data"));
							// Success is decided by searching the raw reply for the exact text
							// "success":true, not by the parsed map.
							if (return_data_.indexOf("\"success\":true") != -1) {			
								// 判断输入框是否为空，如果不为空，进行保存登录名及登录密码
								if (user_code.getText() != null
										&& !"".equals(user_code
												.getText().toString()
												.trim())
										&& user_pass.getText() != null
										&& !"".equals(user_pass.getText()
												.toString().trim())) {					
									MyPreference
											.getInstance(
													mContext)
											.SetLoginName(
													user_code
															.getText()
															.toString()
															.trim());
									MyPreference
											.getInstance(
													mContext)
											.SetPassword(
													user_pass
															.getText()
															.toString()
															.trim());
								}
								
								// 保存密码并开启自动登陆
								MyPreference.getInstance(mContext).SetIsSavePwd(true);
								if (type == 15) {							
									MyPreference.getInstance(mContext).SetisAutoLogin(true);	
								} else if (type == 16) {							
									MyPreference.getInstance(mContext).SetisAutoLogin(true);							
								}
								
								
								
								MyPreference.getInstance(mContext).SetCurrentUserID(datamap_.get("userId"));
								MyPreference.getInstance(mContext).SetCurrentUserMobile(datamap_.get("mobile"));
								MyPreference.getInstance(mContext).SetCurrentUserName(datamap_.get("userName"));		
								
								MyPreference.getInstance(mContext).SetZhifubao(datamap_.get("sbu_alipay"));//支付宝账号
								
								MyPreference.getInstance(mContext).SetWeixin(datamap_.get("sbu_weixin"));//微信账号
								
								MyPreference.getInstance(mContext).SetUserShareUrl(datamap_.get("sbu_recommendedlink"));	
								
								MyPreference.getInstance(mContext).SetPostID(datamap_.get("usertype"));
																									
								MyPreference.getInstance(mContext).SetCurrentUserDept(datamap_.get("organizationId"));
								MyPreference.getInstance(mContext).SetCurrentUserDeptName(datamap_.get("organizationName"));
								
								
								
								Set<String> set = new HashSet<String>();								
								// roleId holds JSON array text: the first and last characters are
								// cut, quotes removed and the rest split on commas. Example:
								// ["3","7"] becomes 3,7 and then the set {3, 7}.
								String[] arr= datamap_.get("roleId").substring(1,datamap_.get("roleId").length()-1).replaceAll("\"", "").split(",");
								for(String t:arr){
									set.add(t);
								}							
								MyPreference.getInstance(mContext).SetRoleIds(set);
								
								
								
								
								((KdApp) getApplication()).setIflogin(true);
								
								MyPreference.getInstance(mContext)
										.SetisAutoLogin(true);
								// 初始化推送
								AccountManager.getInstance().onLoad();
								
								// 登陆成功后查询基础信息
								if (type == 15) {
									refreshBldInfo();//登陆页面执行查询基础信息
								}								
							} else {
								Toast.makeText(getApplicationContext(),datamap.get("message"),
										Toast.LENGTH_SHORT).show();
							}
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2222:
					cancelLoadingDialog();
					return_data_ = MessageUtil.showToastAndReturnData(return_data_, mContext);
					try {
						List<Map<String, String>> list = JsonHelper.toMapList(return_data_);
						// Company and district values are set only when exactly one record comes
						// back; otherwise they keep earlier values, and the template query runs
						// regardless.
						if (list != null && list.size()==1) {
							Map<String, String> mydatamap=list.get(0);//将数值中的第一个对象赋值到mydatamap
							comId = mydatamap.get("pkb_company");
							comName = mydatamap.get("pkb_company_name");							
							xiaoQuId = mydatamap.get("pkr_ref_uiid");
							xiaoQuName = mydatamap.get("pkr_ref_title");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					getSmsMoBan();//短信模板
					break;
				case 3333:
					cancelLoadingDialog();
					return_data_ = MessageUtil.showToastAndReturnData(return_data_, mContext);
					try {
						List<Map<String, String>> list = JsonHelper.toMapList(return_data_);
						// isHaveMoBan becomes true when at least one template exists; on a parse
						// error it keeps its previous value, and gotoNext runs in every case.
						if (list != null && list.size()>0) {
							isHaveMoBan = true;
						} else {
							isHaveMoBan = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					gotoNext();
					break;	
				case 10:
					cancelLoadingDialog();
					return_data_ = MessageUtil.showToastAndReturnData(return_data_, mContext);
					showKdCompany(return_data_);
					break;	
				default:
					break;
				}
			}
		};
		
		/**
		 * Name list of the chosen courier companies, built in onActivityResult alongside kdComId
		 * and passed on to the SMS page.
		 */
		private String KdComName;
		/** 该客户所属的快递系统ID */
		private String kdComId;
		/** 该客户所属的小区系统ID */
		private String xiaoQuId;
		/** 该客户所属的小区名称 */
		private String xiaoQuName;
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == Global.CALL_REGISTER_REQUEST_CODE){
				if (resultCode == RESULT_OK){
					user = data.getStringExtra("User");
					pass = data.getStringExtra("Pass");
					// The call method below reacts to this id by filling the fields and retrying
					// auto-login.
					runCallFunctionInHandler(Global.SAVE_REGISTER_USERNAME_OR_PASS);
				}
			} else if (requestCode == Global.CALL_LOGIN_GOTO_KD_COM_ONCLICK){
				if (resultCode == RESULT_OK) {
					@SuppressWarnings("unchecked")
					ArrayList<AlertDialogItem> kdComItems = (ArrayList<AlertDialogItem>) data.getSerializableExtra("items");
					
					// Joins the chosen items: ids with the separator text "0x00", names with
					// commas. Example: items (3, A) and (7, B) give kdComId "30x007" and KdComName
					// "A,B". An empty list leaves both with earlier values.
					for (int i = 0; i < kdComItems.size(); i++) {
						if (i == 0){
							kdComId = kdComItems.get(i).getItemId();
							KdComName = kdComItems.get(i).getItemContent();
						} else {
							kdComId = kdComId + "0x00" + kdComItems.get(i).getItemId();
							KdComName = KdComName + "," +kdComItems.get(i).getItemContent();
						}
					}
					
					Intent intent = new Intent(mContext, SmsManagePageActivity.class);
					intent.putExtra("kdComId", kdComId);
					intent.putExtra("KdComName", KdComName);
					intent.putExtra("mapId", xiaoQuId);
					intent.putExtra("mapName", xiaoQuName);
					intent.putExtra("show_next", "show");
					startActivityForResult(intent, Global.CALL_LOGIN_GOTO_KD_SMS_ONCLICK);
				}
			} else if (requestCode == Global.CALL_LOGIN_GOTO_KD_SMS_ONCLICK) {
				if (resultCode == RESULT_OK) {
					// An OK result from the SMS page ends the login flow at MainActivity and
					// closes this screen.
					Intent intent = new Intent(mContext, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}

		@Override
		public void call(int callID, Object... args) {
			if (Global.SAVE_REGISTER_USERNAME_OR_PASS == callID){
				user_code.setText(user);
				user_pass.setText(pass);
				// ifAutoLogin logs in with the name and password saved in preferences, not with
				// the values just placed in the fields.
				ifAutoLogin();
			}
		}
		
		private void refreshBldInfo() {
			// The department reply is read under branch 2222, which stores the company and
			// district and then calls getSmsMoBan.
			type = 2222;
			showProgressDialog();
			param_ = 
					"&class=com.pz.sys_base_dept.Sys_base_deptA"					
							+ "&method=findKdOneDeptForClient"
								+ ServerUtil.addparams(mContext);
		
			new Thread(runnable).start();
		}
		private void getSmsMoBan() {
			// The template reply is read under branch 3333, which records whether any template
			// exists and then calls gotoNext.
			type = 3333;
			showProgressDialog();
			param_ = 
					"&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction"					
							+ "&method=findKdAllSmsContentForClient"
								+ ServerUtil.addparams(mContext);
		
			new Thread(runnable).start();
		}
		
/***************************获取所有快递系统****************************************************/
		/**
		 * 获取所有的快递系统
		 */
		public void getKdCompany(){
			// Uses addparams2 rather than addparams; the reply goes to branch 10, which hands it
			// to showKdCompany.
			param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA&method=findKdAllComForClient"
						+ ServerUtil.addparams2(mContext);
			type = 10;
			showProgressDialog();
			new Thread(runnable).start();
		}
		
		/**
		 * 显示所属快递点的选择框
		 * 
		 * @param dataString
		 */
		public void showKdCompany(String dataString){
			// Null or empty input returns without opening the picker; otherwise each record's
			// pkc_uiid and pkc_name become one item, and the selection returns under
			// CALL_LOGIN_GOTO_KD_COM_ONCLICK.
			if (dataString == null || dataString.equals(""))
				return;

			try {
				List<Map<String, String>> list = JsonHelper.toMapList(dataString);
				ArrayList<AlertDialogItem> items = new ArrayList<AlertDialogItem>();
				
				for (int i = 0; i < list.size(); i++){
					AlertDialogItem item = new AlertDialogItem();
					item.setItemId(list.get(i).get("pkc_uiid"));
					item.setItemContent(list.get(i).get("pkc_name"));
					items.add(item);
				}
				
				Intent intent = new Intent(mContext, SelectMoreActivity.class);
				intent.putExtra("items", items);
				startActivityForResult(intent, Global.CALL_LOGIN_GOTO_KD_COM_ONCLICK);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	    public void gotoNext(){
	    	// Falls back to the company picker when the company id or name is missing, empty or
	    	// "null", or when no SMS template was found; only when all are present does it go
	    	// straight to MainActivity.
	    	if (comId == null || "".equals(comId) || "null".equals(comId) 
	    			|| comName == null || "".equals(comName) || "null".equals(comName)
	    			|| !isHaveMoBan) {
	    		getKdCompany();
	    		return;
	       } 	    
			
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);		
			finish();
		}
	    
	    private void delay() {  
			// Cancelling the pending task means only the last tap's message is sent. A new Timer
			// is made each call, and the one held in delayTimer is cancelled by branch 2. The
			// message carries no data, so that branch gets a null value, which it never reads.
			if (task != null) {  
				task.cancel();  
			}  
			task = new TimerTask() {  
				@Override  
				public void run() {  
					Message message = new Message();  
					handler.sendMessage(message);  
				}  
			};  
			delayTimer = new Timer();
			delayTimer.schedule(task, interval);  
		}  
		private TimerTask task;
	    
}

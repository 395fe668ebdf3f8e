/*
 * Lists the SMS templates and lets the user choose a default template, delete or apply for
 * templates, open the add page, and, when asked by the caller, save department data and return. On
 * start it loads department data (type 2). The reply sets the current default template id and then
 * loads all templates (type 1). That reply fills the approved-template arrays, sets the default
 * label and rebuilds the rows. Every change request uses type 0, whose reply shows a toast and
 * reloads the list. Each request runs on its own thread, and the handler picks a branch from the
 * reply's msg.what.
 */
package com.pz.kd.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmsManagePageActivity extends Activity implements OnClickListener {
	
	private Context mContext;
	/**
	 * All requests set type and param_, which runnable() takes along, and the handler branches on
	 * the type of the request that a reply answers.
	 */
	private int type=7;
	private String param_ = "";
	private LinearLayout sms_list=null;
	/**
	 * These four values are filled from the intent only when show_next is "show", and are sent by
	 * the finish button.
	 */
	private String pkb_company="";
	private String pkb_company_name="";
	private String pkr_ref_uiid="";
	private String pkr_ref_title="";
	/**
	 * Copies type and param_ when the Runnable is created, so a later request that overwrites the
	 * fields cannot change this thread's query or the branch its reply takes.
	 */
	Runnable runnable() {
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_, 
					SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			// Carries the copied type to the handler, which switches on what instead of the shared
			// field.
			msg.what = type;
			handler.sendMessage(msg);
		}
	};
	}
    /**
     * Parallel arrays filled in case 1, where the same index gives the content and the id of one
     * approved template. Both stay empty until the first list reply, so the chooser dialog has no
     * items before then.
     */
    private String[] smstitle=new String[]{};
	private String[] smscode=new String[]{};
	/**
	 * Id of the default template, taken from the department reply in case 2 or from the chooser
	 * dialog.
	 */
	private String currentdefaultsms="";
	private String currenttwosms="";
	private List<Map<String, String>> list =null;
	Handler handler = new Handler() {
		@Override  
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);  
			String return_data_ = msg.getData().getString("value"); 
			switch (msg.what) {
				// Reply to any change request (set default, delete, apply): shows it, then reloads
				// the list.
				case 0:
					MessageUtil.showToast(return_data_,mContext);
					refreshsmsdata();
					break;
				case 1:
					return_data_=MessageUtil.noShowToastAndReturnData(return_data_,mContext);
					try {
							list = JsonHelper.toMapList(return_data_);
							List < String > dataList = new ArrayList < String > ();
							List < String > dataidList = new ArrayList < String > ();
							for (int index = 0; index < list.size(); index++) {
								Map < String, String > mydatamap = list.get(index);
								// Only state "2" templates go into the chooser. For rows with
								// states 0, 2, 2, it offers two entries.
								if ("2".equals(mydatamap.get("pkm_state"))) {
									dataList.add(mydatamap.get("pkm_content"));
									dataidList.add(mydatamap.get("pkm_uiid"));
								}
								// Sets the default label for the matching id whatever that
								// template's state is.
								if(currentdefaultsms!=null&&currentdefaultsms.equals(mydatamap.get("pkm_uiid"))){
									((TextView)findViewById(R.id.tv_defaultsms)).setText(mydatamap.get("pkm_content"));
								}
							}
							smstitle = dataList.toArray(new String[0]);
							smscode = dataidList.toArray(new String[0]);
							showAllSmsInfo();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					break;
				case 2:
					// Takes the default ids only when exactly one row comes back; parse errors are
					// ignored. The list reload runs either way, so templates still load if this
					// reply fails.
					try{
						List<Map<String, String>>  list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
						if(list.size() == 1){
							Map<String,String> mydatamap = list.get(0);
							currentdefaultsms = mydatamap.get("pkb_default_sms_template");
							currenttwosms = mydatamap.get("pkb_tow_sms_template");
						}
					}catch(Exception e){
						
					}
					refreshsmsdata();//刷新短信信息
					break;
				// Returns RESULT_OK and closes only when the reply reports success; otherwise the
				// page stays open.
				case 3:
					if(MessageUtil.showToastReturnSucess(return_data_, mContext)){
						setResult(RESULT_OK);
						finish();
					}
					break;
			}
		}  
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_sms_template);
		findViewById(R.id.modify_back).setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_sms_add).setOnClickListener(this);
		findViewById(R.id.btn_select_defaultsms).setOnClickListener(new AlertDefaultSmsListen());
		sms_list=(LinearLayout)findViewById(R.id.sms_list);
		
		// Starts the chain: department data first, then the template list from the case 2 reply.
		refreshBldInfo();
		
		findViewById(R.id.btn_finish_sms_set).setVisibility(View.GONE);
		
		Intent intent = getIntent();
		String showNext = intent.getStringExtra("show_next");
		// The finish button appears only when the caller passes show_next as "show", together with
		// the values it will send.
		if(showNext!=null&&"show".equals(showNext)){
			findViewById(R.id.btn_finish_sms_set).setVisibility(View.VISIBLE);
			pkb_company=intent.getStringExtra("kdComId");
			pkb_company_name=intent.getStringExtra("KdComName");
			pkr_ref_uiid=intent.getStringExtra("mapId");
			pkr_ref_title=intent.getStringExtra("mapName");
		}
		findViewById(R.id.btn_finish_sms_set).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 3;
				param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=updateDeptForClient"
						+"&pkb_company="+pkb_company+"&pkb_company_name="+ServerUtil.encodeParam(pkb_company_name)
						+"&pkr_ref_uiid="+pkr_ref_uiid+"&pkr_ref_title="+ServerUtil.encodeParam(pkr_ref_title)+ ServerUtil.addparams(mContext);
				new Thread(runnable()).start();
			}
		});   	
		
	}
	
	private void refreshBldInfo() {// 刷新建包信息
		type = 2;
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=findKdOneDeptForClient"
				+ ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}
	
	private void refreshsmsdata(){
		param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=findKdAllSmsForClient"
		+ ServerUtil.addparams(mContext);
		type = 1;
		new Thread(runnable()).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sms_add) {// 添加短信模板
			Intent intent = new Intent(this, SmsManageAddPageActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			// Reloads whatever resultCode is, since the add page can also be left with its back
			// button.
			case 1:// 从添加短信模板页返回后刷新列表
				refreshsmsdata();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Rebuilds every row from list. Row views get ids from 4000, delete buttons from 2000 and
	 * apply buttons from 3000 by index. Each click subtracts its offset to find the row: the third
	 * row's delete id 2002 gives index 2.
	 */
	private void showAllSmsInfo() {
		sms_list.removeAllViews();
		for (int index = 0; index < list.size(); index++) {
			final Map < String, String > mydatamap = list.get(index);
			View view = View.inflate(mContext, R.layout.activity_sms_template_item, null);
			view.setId(index + 4000);
			final TextView pkm_title=(TextView)view.findViewById(R.id.pkm_title);
			final TextView pkm_state=(TextView)view.findViewById(R.id.pkm_state);
			TextView pkm_content=(TextView)view.findViewById(R.id.pkm_content);
			pkm_title.setText(mydatamap.get("pkm_title"));
			String html = "";
			if ("0".equals(mydatamap.get("pkm_state"))) {
				html += "<font color=\"#ff0000\">草稿</font>";
			} else if ("1".equals(mydatamap.get("pkm_state"))) {
				html += "<font color=\"#ff0000\">待审核</font>";
			} else if ("2".equals(mydatamap.get("pkm_state"))) {
				html += "正常";
			}
			pkm_state.setText(Html.fromHtml(html));
			pkm_content.setText(mydatamap.get("pkm_content"));
			Button sms_delete=(Button)view.findViewById(R.id.sms_delete);
			// Delete is shown only when the template's sbd_ref_uiid equals the current user's
			// department.
			if(!MyPreference.getInstance(mContext).getCurrentUserDept().equals(mydatamap.get("sbd_ref_uiid"))){
				sms_delete.setVisibility(View.GONE);
			}
			sms_delete.setId(index + 2000);
			sms_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sms_delete(list.get(v.getId() - 2000).get("pkm_uiid"));
				}
			});
			
			Button sms_apply=(Button)view.findViewById(R.id.sms_apply);
			// Apply has the same department rule and is also hidden for templates already in state
			// "2".
			if(!MyPreference.getInstance(mContext).getCurrentUserDept().equals(mydatamap.get("sbd_ref_uiid"))||"2".equals(mydatamap.get("pkm_state"))){
				sms_apply.setVisibility(View.GONE);
			}
			sms_apply.setId(index + 3000);
			sms_apply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sms_apply(list.get(v.getId() - 3000).get("pkm_uiid"));
				}
			});
			
			sms_list.addView(view);
		}
	}
	
	class AlertDefaultSmsListen implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Lists only approved templates. A choice updates the label and the id at once, before
			// the server replies.
			new AlertDialog.Builder(SmsManagePageActivity.this).setTitle("选择短信模板").setItems(
                    smstitle, new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog,int which) {
                        	((TextView)findViewById(R.id.tv_defaultsms)).setText(smstitle[which]);
                        	currentdefaultsms = smscode[which];
                        	setDefaultSmsTemplate(smscode[which]);
                            dialog.dismiss();
                        }
                    }).show();
		}
	}
	
	/**
	 * Type 0, so the reply shows a toast and the list reloads, which also rewrites the default
	 * label.
	 */
	private void setDefaultSmsTemplate(String pkm_code) {// 设置首选短信模板
		param_ = "&class=com.pz.pz_kd_bldadvanse.PzKdBldadvanseAction&method=setDefaultSmsTemplate"
		+ "&pkm_code="+pkm_code+""
		+ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable()).start();
	}
	
	private void setTwoSmsTemplate(String pkm_code) {// 设置次选短信模板
		param_ = "&class=com.pz.pz_kd_bldadvanse.PzKdBldadvanseAction&method=setTwoSmsTemplate"
		+ "&pkm_code="+pkm_code+""
		+ ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable()).start();
	}
	
	/**
	 * Sends the template id unencoded; type 0 reloads the list after the reply.
	 */
	private void sms_delete(String pkm_uiid) {// 删除模板
		param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=doSmsdeleteForClient"
		+"&pkm_uiid="+pkm_uiid
		+ ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable()).start();
	}
	
	/**
	 * Same flow as delete, but it calls the server's apply method.
	 */
	private void sms_apply(String pkm_uiid) {// 申请模板
		param_ = "&class=com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction&method=doSmsApplyForClient"
		+"&pkm_uiid="+pkm_uiid
		+ ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable()).start();
	}
}

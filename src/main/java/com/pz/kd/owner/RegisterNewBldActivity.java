/*
 * Collects a registration form, sends it to the server, and fills its company, region and
 * resident-area pickers from server lists. Each request sets type, level and param_, then starts a
 * thread from runnable(). That thread copies those three values, runs a GET through ServerUtil and
 * posts the reply to handler. Handler runs on the main thread and opens the dialog that matches
 * the request type or, for a submit, closes the activity on success. The chosen ids live in fields
 * that the submit reads, and region levels are picked top down because each level's request
 * carries the id picked at the level above.
 */
package com.pz.kd.owner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.Global;
import com.jalrera.activity.Access_addressActivity;
import com.jalrera.bean.XiaoQuItem;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RegisterNewBldActivity extends Activity {
	private Context mContext;
	private String param_;
	/**
	 * Request kind read by runnable(): 0 submit, 2 company list, 3 region list, 4 resident list;
	 * it must be set before runnable() is called.
	 */
	private int type=0;
	/**
	 * Region depth 1 to 4 of the latest region request; handler rewrites it from the reply before
	 * the region dialog reads it.
	 */
	private int level=0;
	private EditText ch_name=null, phone=null,pkb_server_mobile=null,pkb_worktime=null,pkb_work_address=null;
	private TextView  pkb_company=null, pkr_ref_title=null;
	private Button btn_select_com=null;
	private RelativeLayout layoutSelect=null;
	private EditText pkb_remark=null, dutyman=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		this.setContentView(R.layout.nsdk_layout_newer_guide_dialog);
		ch_name = (EditText)this.findViewById(com.fenrevio.xiaoshiqy.R.id.ch_name);
		phone = (EditText)this.findViewById(com.fenrevio.xiaoshiqy.R.id.phone);
		pkb_server_mobile = (EditText)this.findViewById(com.fenrevio.xiaoshiqy.R.id.pkb_server_mobile);
		pkb_worktime = (EditText)this.findViewById(com.fenrevio.xiaoshiqy.R.id.pkb_worktime);
		pkb_company = (TextView)this.findViewById(com.fenrevio.xiaoshiqy.R.id.pkb_company);
		pkr_ref_title = (TextView)this.findViewById(com.fenrevio.xiaoshiqy.R.id.pkr_ref_title);
		btn_select_com = (Button)this.findViewById(com.fenrevio.xiaoshiqy.R.id.btn_select_com);
		pkb_work_address = (EditText)this.findViewById(com.fenrevio.xiaoshiqy.R.id.pkb_work_address);
		pkb_remark = (EditText)this.findViewById(com.fenrevio.xiaoshiqy.R.id.pkb_remark);
		dutyman = (EditText)this.findViewById(com.fenrevio.xiaoshiqy.R.id.dutyman);
		layoutSelect = (RelativeLayout)this.findViewById(com.fenrevio.xiaoshiqy.R.id.layoutSelect);
		modify_back = (LinearLayout)this.findViewById(com.fenrevio.xiaoshiqy.R.id.modify_back);
		modify_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(com.fenrevio.xiaoshiqy.R.id.btn_bld_sumbit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumbitDeptForClient();
			}
		});
		// Tapping the company row only fetches the company list; the multi-choice dialog opens
		// when the reply reaches handler.
		layoutSelect.setOnClickListener(new ComCheckBoxClickListener());
		// Each region field requests the list one level deeper, sending the id picked in the field
		// above as the parent.
		findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_province).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshProvinceInfo(1);
			}
		});
		findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_city).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshProvinceInfo(2);
			}
		});
		findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_county).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshProvinceInfo(3);
			}
		});
		findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_street).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshProvinceInfo(4);
			}
		});
		findViewById(com.fenrevio.xiaoshiqy.R.id.pkr_ref_title).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The resident-area picker is a separate activity; its selection comes back
				// through onActivityResult under request code Global.CALL_KDY_SET_XIAOQU.
				Intent intent = new Intent(mContext, Access_addressActivity.class);
				startActivityForResult(intent, Global.CALL_KDY_SET_XIAOQU);
			}
		});
	}
	
	/**
	 * Sends the whole form as a type 0 request; id fields are appended as they stand, so an
	 * unpicked company, region or area goes out as an empty value, and the reply is handled in
	 * case 0 of handler.
	 */
	private void sumbitDeptForClient() {
		type=0;
		// Text values are URL-encoded, so an '&' or '=' typed in a field stays part of its value.
		param_="&class=com.pz.sys_base_dept.Sys_base_deptA&method=sumbitDeptForClient" +
				"&ch_name=" + ServerUtil.encodeParam(ch_name.getText().toString())+
				"&phone=" + ServerUtil.encodeParam(phone.getText().toString())+
				"&pkb_server_mobile=" + ServerUtil.encodeParam(pkb_server_mobile.getText().toString())+
				"&pkb_worktime=" + ServerUtil.encodeParam(pkb_worktime.getText().toString())+
				"&pkb_company=" + currentcomid+
				"&pkb_company_name=" + ServerUtil.encodeParam(currentcomname)+
				"&pkr_ref_uiid=" + ids+
				"&pkr_ref_title=" + ServerUtil.encodeParam(titles)+
				"&sbd_province=" + sbd_province+
				"&sbd_city=" + sbd_city+
				"&sbd_county=" + sbd_county+
				"&sbd_street=" + sbd_street+
				"&dutyman=" + ServerUtil.encodeParam(dutyman.getText().toString())+
				"&pkb_work_address=" + ServerUtil.encodeParam(pkb_work_address.getText().toString())+
				"&pkb_remark=" + ServerUtil.encodeParam(pkb_remark.getText().toString())+
				ServerUtil.addparams(mContext);
		new Thread(runnable()).start();
	}
	
	/**
	 * Asks for every company; the reply reaches openComCheckBoxSelectDialog through case 2.
	 */
	private void refreshcomlist() {
		param_="&class=com.pz.pz_kd_company.PzkdcompanyA&method=findKdAllComForClient"
				+ ServerUtil.addparams(mContext);
		type=2;
		new Thread(runnable()).start();
	}
	
	/**
	 * List view of the most recently created multi-choice dialog; the company and resident dialogs
	 * both read their checked positions from it when OK is pressed.
	 */
	private ListView areaCheckListView;
	private void openComCheckBoxSelectDialog(String return_data_) {
		try {
			// The reply is unwrapped by MessageUtil and parsed into one map per company.
			List<Map<String, String>> list=JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
			// Rebuilt to the list size before the loop fills it, so the dialog's checked array
			// lines up index by index with comname.
			comState=new boolean[list.size()];
			List<String> dataList=new ArrayList<String>();
			List<String> dataidList=new ArrayList<String>();
			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap=list.get(index);
				dataList.add(mydatamap.get("pkc_name"));
				dataidList.add(mydatamap.get("pkc_uiid"));
				// An item starts checked when its pkc_uiid occurs anywhere inside currentcomid,
				// which holds earlier picks joined by the text 0x00.
				if(currentcomid.indexOf(mydatamap.get("pkc_uiid"))!=-1){
					comState[index]=true;
				}else{
					comState[index]=false;
				}
			}
			comname = dataList.toArray(new String[0]);
			comid = dataidList.toArray(new String[0]);
		} catch (JSONException e) {
			  e.printStackTrace();
		}
		AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("\u9009\u62e9\u5feb\u9012\u516c\u53f8")
			.setMultiChoiceItems(comname, comState,new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton,
						boolean isChecked) {
					
				}
			})
			.setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// Both strings are rebuilt from the checked positions; with items 0 and 2
					// checked, ids a and c and names A and C, the result is a0x00c and A,C.
					currentcomid="";
					currentcomname="";
					for (int i = 0; i< comname.length; i++) {  
						if (areaCheckListView.getCheckedItemPositions().get(i)) {						
							// A separator goes in only when something was already appended, judged
							// by the name string.
							if (currentcomname.equals("")) {
								
							}else{
								currentcomid +="0x00";
								currentcomname += ",";
							}
						
							currentcomname += comname[i];
							currentcomid += comid[i];
						}else{
							areaCheckListView.getCheckedItemPositions().get(i,false);
						}
					}
					pkb_company.setText(currentcomname);
					dialog.dismiss();
				}
			}).setNegativeButton("\u53d6\u6d88", null).create();
	        // Taken after create() and before show() so the OK handler above can read the list's
	        // checked positions.
	        areaCheckListView = ad.getListView();
	        ad.show();
	}
	
	/**
	 * Level 1 uses the fixed parent 1, and levels 2 to 4 pass sbd_province, sbd_city or
	 * sbd_county; an empty parent is sent as an empty value, and any other level leaves param_ as
	 * the previous request set it.
	 */
	private void refreshProvinceInfo(int _level) {
		type=3;
		// level goes with the request and comes back with its reply, so the selection handler
		// knows which field and id to set when the list returns.
		level=_level;
		if (_level==1) {
			param_="&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient" +
					"&level=" + _level +"&pkp_puiid=1" + ServerUtil.addparams(mContext);
		} else if(_level==2){
			param_="&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient" +
					"&level=" + _level +"&pkp_puiid=" + sbd_province + ServerUtil.addparams(mContext);
		} else if(_level==3){
			param_="&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient" +
					"&level=" + _level +"&pkp_puiid=" + sbd_city + ServerUtil.addparams(mContext);
		} else if(_level==4){
			param_="&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient" +
					"&level=" + _level +"&pkp_puiid=" + sbd_county + ServerUtil.addparams(mContext);
		}
		new Thread(runnable()).start();
	}
	
	/**
	 * Titles and ids of the last region list at matching indexes; the item click reads both by the
	 * same position.
	 */
	private String[] provinces=new String[0];
	private String[] provinceid=new String[0];
	@SuppressWarnings("deprecation")
	private void openPrivinceSelectDialog(String return_data_) {
		try {
			List<Map<String, String>> list=JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
			List<String> dataList=new ArrayList<String>();
			List<String> dataidList=new ArrayList<String>();
			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap=list.get(index);
				dataList.add(mydatamap.get("pkp_title"));
				dataidList.add(mydatamap.get("pkp_uiid"));
			}
			provinces = dataList.toArray(new String[0]);
			provinceid = dataidList.toArray(new String[0]);
		} catch (JSONException e) {
			  e.printStackTrace();
		}
		// A plain list dialog: one tap picks a region and closes it.
		new AlertDialog.Builder(this)
		  .setTitle("\u9009\u62e9\u533a\u57df\u4fe1\u606f")
		  .setItems(provinces, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				 // handler restored level from the reply, so the tap writes the field of the
				 // request that produced this list.
				 if (level==1) {
					 ((TextView)findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_province)).setText(provinces[which]);
					 sbd_province = provinceid[which];
				 } else if(level==2){
					 ((TextView)findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_city)).setText(provinces[which]);
					 sbd_city = provinceid[which];
				 } else if(level==3){
					 ((TextView)findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_county)).setText(provinces[which]);
					 sbd_county = provinceid[which];
				 } else if(level==4){
					 ((TextView)findViewById(com.fenrevio.xiaoshiqy.R.id.sbd_street)).setText(provinces[which]);
					 sbd_street = provinceid[which];
				 }
				 dialog.dismiss();
			  }
		  })
		  .show();
	}
	
	/**
	 * Requests resident areas under the most specific region chosen: street, else county, else
	 * city; with street empty and county c7 it sends pkp_ref_uiid=c7, and without a city only a
	 * toast is shown and nothing is sent.
	 */
	private void refreshProvinceInfo() {
		if (("").equals(sbd_city)) {
			Toast.makeText(mContext, "\u8bf7\u5148\u9009\u62e9\u533a\u57df\u4fe1\u606f", Toast.LENGTH_SHORT).show();
		} else {
			type=4;
			
			param_="&class=com.pz.pz_kd_resident.PzKdResidentAction&method=findKdAllRedistForClient" +
					"&pkp_ref_uiid=" + (!("").equals(sbd_street)?sbd_street:!("").equals(sbd_county)?sbd_county:sbd_city)
					+ ServerUtil.addparams(mContext);
			new Thread(runnable()).start();
		}
	}
	
	private String[] pkr_title=new String[0];
	private boolean[] redistState=new boolean[0];
	private String[] pkr_uiid=new String[0];
	private String currentredistid="";
	private String currentredistname="";
	private void openRedistCheckBoxSelectDialog(String return_data_) {
		try {
			List<Map<String, String>> list=JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_,mContext));
			redistState=new boolean[list.size()];
			List<String> dataList=new ArrayList<String>();
			List<String> dataidList=new ArrayList<String>();
			for (int index = 0; index < list.size(); index++) {
				Map<String, String> mydatamap=list.get(index);
				dataList.add(mydatamap.get("pkr_title"));
				dataidList.add(mydatamap.get("pkr_uiid"));
				// The same substring check as the company dialog, made against the earlier
				// resident picks.
				if(currentredistid.indexOf(mydatamap.get("pkr_uiid"))!=-1){
					redistState[index]=true;
				}else{
					redistState[index]=false;
				}
			}
			pkr_title = dataList.toArray(new String[0]);
			pkr_uiid = dataidList.toArray(new String[0]);
		} catch (JSONException e) {
			  e.printStackTrace();
		}
		// Built like the company dialog, and it shares areaCheckListView, which is reassigned to
		// this dialog's list below.
		AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle("\u9009\u62e9\u6536\u6d3e\u5c0f\u533a")
			.setMultiChoiceItems(pkr_title, redistState,new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton,
						boolean isChecked) {
					
				}
			})
			.setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// Results go to currentredistid, currentredistname and the pkr_ref_title
					// label; the submit sends ids and titles from onActivityResult for this field.
					currentredistid="";
					currentredistname="";
					for (int i = 0; i< pkr_title.length; i++) {  
						if (areaCheckListView.getCheckedItemPositions().get(i)) {						
							if (currentredistname.equals("")) {
								
							}else{
								currentredistid +="0x00";
								currentredistname += ",";
							}
						
							currentredistname += pkr_title[i];
							currentredistid += pkr_uiid[i];
						}else{
							areaCheckListView.getCheckedItemPositions().get(i,false);
						}
					}
					pkr_ref_title.setText(currentredistname);
					dialog.dismiss();
				}
			}).setNegativeButton("\u53d6\u6d88", null).create();
	        areaCheckListView = ad.getListView();
	        ad.show();
	}
	
	/**
	 * Opens the company picker by first loading the list; the dialog itself is opened by handler.
	 */
	class ComCheckBoxClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			refreshcomlist();
		}
	}
	
	/**
	 * Parallel arrays for the company dialog: comname[i], comid[i] and comState[i] describe the
	 * same company.
	 */
	private String[] comname=new String[0];
	private boolean[] comState=new boolean[0];
	private String[] comid=new String[0];
	/**
	 * Picked company ids joined by 0x00 and names joined by commas; the submit sends both.
	 */
	private String currentcomid="";
	private String currentcomname="";
	
	/**
	 * Each request takes its type, level and param_ when it starts, and hands the type (what) and
	 * level (arg1) to the handler with the reply.
	 */
	Runnable runnable(){
		// Copies are taken on the calling thread, so a request started later cannot change the
		// query or routing of one already running.
		final int type=this.type;
		final int level=this.level;
		final String param_=this.param_;
		return new Runnable(){
		public void run() {
			// A blocking GET that runs on this worker thread; the work/test flag from
			// SysPreference is passed along with the query.
			String return_data_ = ServerUtil.executeGet(param_,SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();  
            Bundle data = new Bundle();  
            data.putString("value", return_data_);  
            msg.setData(data);  
            msg.what = type;
            msg.arg1 = level;
            // The reply travels in the bundle under value and is read in handleMessage on the main
            // thread.
            handler.sendMessage(msg); 
		}
	};
	}
	
	/**
	 * Ids chosen at each region level, empty until picked; each is sent on submit and used as the
	 * parent of the next level's request.
	 */
	private String sbd_province="";
	private String sbd_city="";
	private String sbd_county="";
	private String sbd_street="";
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may open
	 * dialogs and touch views.
	 */
	Handler handler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            String return_data_ = msg.getData().getString("value");
            // The reply is routed by the type of the request that produced it, so a later request
            // cannot send an earlier reply to the wrong dialog.
            switch (msg.what) {
			case 0:
				// The form closes only when MessageUtil reports the submit reply as a success;
				// otherwise it stays open for edits.
				if(MessageUtil.showToastReturnSucess(return_data_,mContext)){
					finish();
				}
				break;
			case 2:
				openComCheckBoxSelectDialog(return_data_);
				break;
			case 3:
				// Set before the dialog opens because its item click reads the level field.
				level=msg.arg1;
				openPrivinceSelectDialog(return_data_);
				break;
			case 4:
				openRedistCheckBoxSelectDialog(return_data_);
				break;
			}
        };  
	};
	
	private LinearLayout modify_back = null;
	/**
	 * Resident areas returned by the address picker, with ids joined by 0x00 and titles by commas;
	 * the submit sends them as pkr_ref_uiid and pkr_ref_title.
	 */
	private String ids="",titles="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the address picker is used; a cancel leaves the previous ids and
		// titles.
		if (requestCode == Global.CALL_KDY_SET_XIAOQU && resultCode == android.app.Activity.RESULT_OK) {
			ids = "";
			titles = "";
			@SuppressWarnings("unchecked")
			ArrayList<XiaoQuItem> items = (ArrayList<XiaoQuItem>) data.getSerializableExtra("userXiaoQu");
			// The first item is added bare and later ones after a separator; items u1 and u2
			// titled T1 and T2 give ids u10x00u2 and titles T1,T2.
			for(int i=0;i<items.size();i++){
				if (i==0) {
					ids += items.get(i).getPkr_uiid();
					titles += items.get(i).getPkr_title();
				}else{
					ids +="0x00"+items.get(i).getPkr_uiid();
					titles +=","+items.get(i).getPkr_title();
				}
			}
			pkr_ref_title.setText(titles);
		}
	}
}

/*
 * Lets a courier view and edit their service settings: on creation it loads the saved record from
 * the server, and pickers let the user choose courier companies, a four-level region and
 * residential areas before everything is sent as one update request. Every server call follows the
 * same path: a method sets type and param_, then starts a thread running runnable, which performs
 * the GET and posts the reply to handler. The handler switches on type to fill the form, open a
 * picker or finish the activity. Because the handler reads type only when the reply arrives, one
 * request should be in flight at a time. Multiple selections are kept as ids joined by the literal
 * text "0x00" and titles joined by commas.
 */
package com.pz.set;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.activity.Access_addressActivity;
import com.jalrera.activity.SelectMoreActivity;
import com.jalrera.bean.AlertDialogItem;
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

public class KdBldSetActivity extends BaseActivity {
	private Context mContext;
	/**
	 * Kind of the pending request, which tells handler how to route the reply: 0 submit, 1 load
	 * saved settings, 2 company list, 3 region list, 4 residential-area list.
	 */
	private int type = 0;
	/**
	 * Region level whose box the open region dialog writes into: 1 for sbd_province, 2 for
	 * sbd_city, 3 for sbd_county, 4 for sbd_street.
	 */
	private int level = 0;
	private EditText ch_name = null;
	private EditText phone = null;
	private EditText pkb_server_mobile = null;
	private EditText pkb_worktime = null;
	private TextView pkb_company = null;
	private TextView pkr_ref_title = null;
	private Button btn_select_com = null;
	private EditText pkb_work_address = null;
	private EditText pkb_remark = null;
	private EditText dutyman = null;
	/**
	 * Chosen residential-area ids joined by "0x00" and their titles joined by commas, filled from
	 * a picker result or from the loaded record and sent on submit.
	 */
	private String ids = "";
	private String titles = "";

	/**
	 * Parallel arrays for the company checkbox dialog, where names, checked flags and ids share an
	 * index.
	 */
	private String[] comname = new String[0];
	private boolean[] comState = new boolean[0];
	private String[] comid = new String[0];
	/**
	 * Chosen company ids joined by "0x00" and names joined by commas, sent as pkb_company and
	 * pkb_company_name.
	 */
	private String currentcomid = "";
	private String currentcomname = "";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		this.setContentView(R.layout.kd_bld_set);
		this.findViewById(R.id.modify_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KdBldSetActivity.this.finish();
			}
		});
		ch_name = (EditText) findViewById(R.id.ch_name);
		phone = (EditText) findViewById(R.id.phone);
		pkb_server_mobile = (EditText) findViewById(R.id.pkb_server_mobile);
		pkb_worktime = (EditText) findViewById(R.id.pkb_worktime);
		pkb_company = (TextView) findViewById(R.id.pkb_company);
		pkr_ref_title = (TextView) findViewById(R.id.pkr_ref_title);
		btn_select_com = (Button) findViewById(R.id.btn_select_com);
		pkb_work_address = (EditText) findViewById(R.id.pkb_work_address);
		pkb_remark = (EditText) findViewById(R.id.pkb_remark);
		dutyman = (EditText) findViewById(R.id.dutyman);
		this.findViewById(R.id.btn_bld_sumbit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KdBldSetActivity.this.btn_bld_sumbit();
			}
		});

		// Tapping the company text fetches the company list, and the reply in handler case 2 opens
		// SelectMoreActivity.
		pkb_company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				KdBldSetActivity.this.refreshcomlist();
				
			}
		});
		// Each region box opens the picker for its own level. Each lower level asks for children
		// of the id chosen one level up, so the levels are meant to be picked from the top down.
		findViewById(R.id.sbd_province).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KdBldSetActivity.this.refreshProvinceInfo(1);
			}
		});
		findViewById(R.id.sbd_city).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KdBldSetActivity.this.refreshProvinceInfo(2);
			}
		});
		findViewById(R.id.sbd_county).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KdBldSetActivity.this.refreshProvinceInfo(3);
			}
		});
		findViewById(R.id.sbd_street).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KdBldSetActivity.this.refreshProvinceInfo(4);
			}
		});
		// Residential areas are picked in Access_addressActivity, and the result comes back in
		// onActivityResult under CALL_KDY_SET_XIAOQU.
		findViewById(R.id.pkr_ref_title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, Access_addressActivity.class);
				KdBldSetActivity.this.startActivityForResult(intent, Global.CALL_KDY_SET_XIAOQU);
			}
		});
		// Runs last, so every view above is already bound when the reply fills them.
		this.refreshBldInfo();
	}

	/**
	 * Replaces the previous selection with the picker's result, while a cancelled picker leaves it
	 * unchanged. Example: items with ids a and b titled A and B give ids "a0x00b" and titles
	 * "A,B".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Global.CALL_KDY_SET_XIAOQU){
			if(resultCode == RESULT_OK){
				ids = "";
				titles = "";
				// The userXiaoQu extra is read without a null check, so a RESULT_OK reply must
				// carry it.
				ArrayList<XiaoQuItem> items = (ArrayList<XiaoQuItem>) data.getSerializableExtra("userXiaoQu");
				for(int i = 0; i < items.size(); i ++){
						// The first item gets no separator, and every later one is preceded by
						// one.
						if(i == 0){
							ids += items.get(i).getPkr_uiid();
							titles += items.get(i).getPkr_title();
						}else{
							ids += "0x00" + items.get(i).getPkr_uiid();
							titles += "," + items.get(i).getPkr_title();
						}
					}
				pkr_ref_title.setText(titles);
			}
		}else if(requestCode == Global.SET_KD_COMPANY){
			if(resultCode == RESULT_OK){
				// Uses the same joining as above, for the companies SelectMoreActivity returns
				// from the list built in handler case 2.
				ArrayList<AlertDialogItem> items = (ArrayList<AlertDialogItem>) data.getSerializableExtra("items");
				this.currentcomid = "";
				this.currentcomname = "";
				for(int i = 0; i < items.size(); i ++){
					if(i == 0){
						this.currentcomid += items.get(i).getItemId();
						this.currentcomname += items.get(i).getItemContent();
					}else{
						this.currentcomid += "0x00" + items.get(i).getItemId();
						this.currentcomname += "," + items.get(i).getItemContent();
					}
				}
				this.pkb_company.setText(this.currentcomname);
			}
		}
	}

	/**
	 * Asks for this courier's saved record, and handler case 1 fills the form when exactly one row
	 * comes back.
	 */
	private void refreshBldInfo() {
		type = 1;
		param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=findKdOneDeptForClient" + ServerUtil.addparams(mContext);
		new Thread(runnable).start();
	}
	/**
	 * Sends every form value as one update, and handler case 0 finishes the activity if the reply
	 * reports success. Free text and the joined names are URL-encoded, while the joined ids and
	 * region ids are sent as they are. The placeholder id "-1" for county or street is sent as
	 * empty.
	 */
	private void btn_bld_sumbit(){
		type = 0;
		// Submit is refused until residential areas and companies are chosen, and the literal text
		// "null" counts as missing.
		if(ids == null || "".equals(ids) || "null".equals(ids) || titles == null || "".equals(ids) || "null".equals(ids)|| 
				currentcomid == null || "".equals(currentcomid) || "null".equals(currentcomid) || currentcomname == null || 
				"".equals(currentcomname) || "null".equals(currentcomname)){
				Toast.makeText(mContext, "请选择快递公司及收派小区！", Toast.LENGTH_SHORT).show();
		}else{
			// Text values are URL-encoded, so text holding "&" or "=" stays one value.
			this.param_ = "&class=com.pz.sys_base_dept.Sys_base_deptA&method=updateDeptForClient&phone=" + ServerUtil.encodeParam(phone.getText().toString()) +
						"&pkb_server_mobile=" + ServerUtil.encodeParam(pkb_server_mobile.getText().toString()) + "&pkb_worktime=" + 
						ServerUtil.encodeParam(pkb_worktime.getText().toString()) + "&pkb_company=" + currentcomid + "&pkb_company_name=" + ServerUtil.encodeParam(currentcomname) 
						+ "&pkr_ref_uiid=" + ids + "&pkr_ref_title=" + ServerUtil.encodeParam(titles) + 
						"&sbd_province=" + sbd_province + "&sbd_city=" + sbd_city +
						"&sbd_county=" + ("-1".equals(sbd_county)?"":sbd_county) + "&sbd_street=" + ("-1".equals(sbd_street)?"":sbd_street) +
						"&pkb_work_address=" + ServerUtil.encodeParam(pkb_work_address.getText().toString()) + "&dutyman=" + ServerUtil.encodeParam(dutyman.getText().toString()) +
						"&pkb_remark=" + ServerUtil.encodeParam(pkb_remark.getText().toString()) + 
					
				ServerUtil.addparams(mContext);
			// type was set to 0 at the top, so the reply reaches the submit case.
			new Thread(this.runnable).start();
		}
	}
	/**
	 * Fetches every courier company for handler case 2.
	 */
	private void refreshcomlist(){		
			 
		    this.param_ = "&class=com.pz.pz_kd_company.PzkdcompanyA&method=findKdAllComForClient" + ServerUtil.addparams(mContext);		
		    this.type = 2;
		    new Thread(this.runnable).start();
	}
	  /**
	   * Builds a checkbox dialog of companies from a reply. A company starts checked when its id
	   * occurs anywhere inside currentcomid as a substring. OK rebuilds currentcomid and
	   * currentcomname from the checked rows and shows the names.
	   */
	  private void openComCheckBoxSelectDialog(String return_data_) {
			
			try {
				List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
				// comState is sized to the reply, so its index matches each row added below.
				comState = new boolean[list.size()];
				List<String> dataList = new ArrayList<String>();
				List<String> dataidList = new ArrayList<String>();
				for (int index = 0;index < list.size();index++) {
					Map<String, String> mydatamap = list.get(index);
					
					dataList.add(mydatamap.get("pkc_name"));
					dataidList.add(mydatamap.get("pkc_uiid"));
					if(this.currentcomid.indexOf(mydatamap.get("pkc_uiid")) != -1){
						comState[index] = true;
					}else{
						comState[index] = false;
					}
				}
				// Passing the zero-length array makes toArray allocate an array of the list's
				// size. If parsing throws, the dialog shows whatever the arrays held before.
				comname = dataList.toArray(comname);
				comid = dataidList.toArray(comid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		  
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择快递公司")
				.setMultiChoiceItems(comname, comState, new DialogInterface.OnMultiChoiceClickListener() {
				
	   
	            public void onClick(DialogInterface dialog,int whichButton,boolean isChecked){ 
	            }
	        })
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								currentcomid = "";
								currentcomname = "";
								// Checked rows are read from areaCheckListView. A separator is
								// added only when a name is already present, so the first checked
								// row gets none.
								for(int i=0; i < comname.length; i++) {	
						            if(areaCheckListView.getCheckedItemPositions().get(i)) {	            
						            	if(!currentcomname.equals("")){
						            		currentcomid += "0x00";
						            		currentcomname += ",";
						            	}
						            	currentcomname += comname[i];
						            	currentcomid += comid[i];
						            }else{
						            	areaCheckListView.getCheckedItemPositions().get(i, false);
						            }
								}
							
								
								pkb_company.setText(currentcomname);
								dialog.dismiss();
							}

		}).setNegativeButton("取消",null).create();
		// The list view is taken after create() so that the OK handler can read its checked
		// positions.
		areaCheckListView = ad.getListView();
		ad.show();
		
		
	}
	  
	  /**
	   * Labels and ids of the latest region list, parallel by index, with the placeholder row at
	   * index 0.
	   */
	  private String[] provinces = new String[]{};
	  private String[] provinceid = new String[]{};
	  /**
	   * Chosen region ids per level, where "" means never chosen and "-1" means the placeholder
	   * row was picked.
	   */
	  private String sbd_province = "";
	  private String sbd_city = "";
	  private String sbd_county = "";
	  private String sbd_street = "";
	  /**
	   * Requests child regions of the level above. Level 1 asks for children of parent id 1, level
	   * 2 for the chosen province, 3 for the city and 4 for the county. The reply reaches handler
	   * case 3.
	   */
	  private void refreshProvinceInfo(int _level){
		  this.type = 3;
		  this.level = _level;
		  if(_level == 1){
			   this.param_ = "&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient&level=" + _level + "&pkp_puiid=1" + ServerUtil.addparams(this.mContext);					
		  }else if(_level == 2){
			   this.param_ = "&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient&level=" + _level + "&pkp_puiid=" + sbd_province  + ServerUtil.addparams(this.mContext);								
		  }else if(_level == 3){
			   this.param_ = "&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient&level=" + _level + "&pkp_puiid=" + sbd_city  + ServerUtil.addparams(this.mContext);					
		  }else if(_level == 4){
			   this.param_ = "&class=com.pz.pz_kd_province.PzKdProvinceAction&method=findKdAllProvinceForClient&level=" + _level + "&pkp_puiid=" + sbd_county +  ServerUtil.addparams(this.mContext);					
		  }

		    
		    new Thread(this.runnable).start();
	  }
	  /**
	   * Shows a single-choice list of the regions in a reply, with a placeholder row of id "-1"
	   * first. Tapping a row writes its label to the box for level and its id to the matching sbd_
	   * field. Example: a reply with two regions gives three rows, and tapping row 2 stores the
	   * second region's id.
	   */
	  private void openPrivinceSelectDialog(String return_data_) {
			
			try {
				List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
				List<String> dataList = new ArrayList<String>();
				List<String> dataidList = new ArrayList<String>();
				dataList.add("请选择");
				dataidList.add("-1");
				for (int index = 0;index < list.size();index++) {
					Map<String, String> mydatamap = list.get(index);
					
					dataList.add(mydatamap.get("pkp_title"));
					dataidList.add(mydatamap.get("pkp_uiid"));
				}
				// Resetting to zero-length arrays makes toArray allocate arrays sized to the new
				// lists.
				provinces = new String[]{};
				
				provinceid = new String[]{};
				provinces = dataList.toArray(provinces);
				provinceid = dataidList.toArray(provinceid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		  
		new AlertDialog.Builder(this).setTitle("选择区域信息")
				.setItems(provinces, new DialogInterface.OnClickListener() {
			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// level is read when a row is tapped, and it still holds the level
								// whose list was requested.
								if(level == 1){
									((TextView)findViewById(R.id.sbd_province)).setText(provinces[which]);
									sbd_province = provinceid[which];
								}else if(level == 2){
									((TextView)findViewById(R.id.sbd_city)).setText(provinces[which]);
									sbd_city = provinceid[which];
								}else if(level == 3){
									((TextView)findViewById(R.id.sbd_county)).setText(provinces[which]);
									sbd_county = provinceid[which];
								}else if(level == 4){
									((TextView)findViewById(R.id.sbd_street)).setText(provinces[which]);
									sbd_street = provinceid[which];
								}
								dialog.dismiss();
							}

		}).show();
		
		
	}
	  
		/**
		 * Performs the GET for param_ off the main thread, because Android refuses network calls
		 * there, and passes the raw reply text to handler under the key "value".
		 */
		Runnable runnable = new Runnable() {
		    public void run() {
		      String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
		      Message msg = new Message();
		      Bundle data = new Bundle();
		      data.putString("value", return_data_);
		      msg.setData(data);
		     
		      handler.sendMessage(msg);
		    }
		  };
	    private String param_;

	    /**
	     * A click listener that also reloads the company list.
	     */
	    class ComCheckBoxClickListener implements  android.view.View.OnClickListener{
			@Override
			public void onClick(View v) {
				refreshcomlist();
			}
	    	
	    }
		/**
		 * List view of the most recently created checkbox dialog. Both checkbox dialogs store
		 * theirs here, and their OK handlers read it.
		 */
		private ListView areaCheckListView;	
		/**
		 * Parallel arrays for the residential-area dialog: titles, checked flags and ids.
		 */
		private String[] pkr_title = new String[]{};
		private boolean[] redistState = new boolean[0];
		private String[] pkr_uiid = new String[]{};
		/**
		 * Chosen residential ids joined by "0x00" and titles joined by commas. The loaded record
		 * sets currentredistid together with ids.
		 */
		private String currentredistid = "";
		private String currentredistname = "";
		/**
		 * Created during construction on the main thread, so it runs there and may update views.
		 * It routes each reply by the current value of type.
		 */
		Handler handler = new Handler(){
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		List<Map<String, String>> list;
	    		String return_data_ = msg.getData().getString("value");
	    		switch(type){
			    	case 0:
			    		// Shows the server message and finishes only on success, so a failed
			    		// submit keeps the form for another try.
			    		if (MessageUtil.showToastReturnSucess(return_data_, mContext)) {
			    			KdBldSetActivity.this.finish();
						}
				    	break;
			    	case 1:
			    		try {		
			    			list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
			    			Map<String, String> mydatamap;		
			    			// Fills the form only when exactly one record comes back, and any
			    			// exception is swallowed, leaving the form as it was.
			    			if(list.size() == 1){
			    				mydatamap = list.get(0);
			    				ch_name.setText(mydatamap.get("ch_name"));
			    				phone.setText((mydatamap.get("phone")));
			    				pkb_server_mobile.setText(mydatamap.get("pkb_server_mobile"));
			    				pkb_worktime.setText(mydatamap.get("pkb_worktime"));				
			    				dutyman.setText(mydatamap.get("dutyman"));
			    				currentcomid = mydatamap.get("pkb_company");
			    				currentcomname = mydatamap.get("pkb_company_name");
			    				// An optional title is shown only when present and not the text
			    				// "null". Each region id is stored only together with its title,
			    				// which keeps label and id in step.
			    				if(!(mydatamap.get("getresident") == null || "".equals(mydatamap.get("getresident")) || "null".equals(mydatamap.get("getresident")))){
			    					((TextView)findViewById(R.id.getresident)).setText(mydatamap.get("getresident"));
			    				}
			    				if(!(mydatamap.get("sbd_province_title") == null || "".equals(mydatamap.get("sbd_province_title")) || "null".equals(mydatamap.get("sbd_province_title")))){
			    					((TextView)findViewById(R.id.sbd_province)).setText(mydatamap.get("sbd_province_title"));
			    					sbd_province = mydatamap.get("sbd_province");
			    				}
			    				if(!(mydatamap.get("sbd_city_title") == null || "".equals(mydatamap.get("sbd_city_title")) || "null".equals(mydatamap.get("sbd_city_title")))){
			    					((TextView)findViewById(R.id.sbd_city)).setText(mydatamap.get("sbd_city_title"));
			    					sbd_city = mydatamap.get("sbd_city");
			    				}
			    				if(!(mydatamap.get("sbd_county_title") == null || "".equals(mydatamap.get("sbd_county_title")) || "null".equals(mydatamap.get("sbd_county_title")))){
			    					((TextView)findViewById(R.id.sbd_county)).setText(mydatamap.get("sbd_county_title"));
			    					sbd_county = mydatamap.get("sbd_county");
			    				}
			    				if(!(mydatamap.get("sbd_street_title") == null || "".equals(mydatamap.get("sbd_street_title")) || "null".equals(mydatamap.get("sbd_street_title")))){
			    					((TextView)findViewById(R.id.sbd_street)).setText(mydatamap.get("sbd_street_title"));
			    					sbd_street = mydatamap.get("sbd_street");
			    				}
			    				
			    				
			    				
			    				// Stores a missing company id as "" rather than null.
			    				currentcomid = mydatamap.get("pkb_company") == null?"":mydatamap.get("pkb_company");
			    				((TextView)findViewById(R.id.pkb_company)).setText(mydatamap.get("pkb_company_name"));			    								
			    				// The saved residential ids feed both ids, which submit sends, and
			    				// currentredistid, which pre-checks the residential dialog.
			    				ids = currentredistid = mydatamap.get("pkr_ref_uiid") == null?"":mydatamap.get("pkr_ref_uiid");
			    				((TextView)findViewById(R.id.pkr_ref_title)).setText(mydatamap.get("pkr_ref_title"));
			    				titles = mydatamap.get("pkr_ref_title");
			    				pkb_work_address.setText(mydatamap.get("pkb_work_address"));
			    				pkb_remark.setText(mydatamap.get("pkb_remark"));
			    			}
			    		} catch (Exception e) {
			    		}
				    	break;
			    	case 2:
			    		try {
			    			List<Map<String,String>> list1 = JsonHelper.toMapList(MessageUtil.showToastAndReturnData(return_data_, mContext));
							// An empty or missing list opens nothing.
							if(list1 != null && list1.size() > 0){
								ArrayList<AlertDialogItem> alertDialogItems = new ArrayList<AlertDialogItem>();
								for(int i = 0; i < list1.size(); i ++){
									AlertDialogItem alertDialogItem = new AlertDialogItem();
									alertDialogItem.setItemId(list1.get(i).get("pkc_uiid"));
									alertDialogItem.setItemContent(list1.get(i).get("pkc_name"));
									alertDialogItems.add(alertDialogItem);
								}
								Intent intent = new Intent(KdBldSetActivity.this, SelectMoreActivity.class);
								intent.putExtra("items", alertDialogItems);
								// The chosen companies come back in onActivityResult under
								// SET_KD_COMPANY.
								KdBldSetActivity.this.startActivityForResult(intent, Global.SET_KD_COMPANY);
							}
							
			    		} catch (JSONException e) {
							e.printStackTrace();
						}
			    		
				    	break;
			    	case 3:
			    		KdBldSetActivity.this.openPrivinceSelectDialog(return_data_);
				    	break;
			    	case 4:
			    		KdBldSetActivity.this.openRedistCheckBoxSelectDialog(return_data_);
				    	break;
			    	default:
			    		break;
	    		}
	    	}
		};
		  /**
		   * Follows the company dialog's pattern for residential areas: rows whose id occurs
		   * inside currentredistid start checked. OK joins the checked ids and titles into
		   * currentredistid and currentredistname and shows the titles. It does not change ids or
		   * titles, which are what submit sends.
		   */
		  private void openRedistCheckBoxSelectDialog(String return_data_) {
				
				try {
					
					List<Map<String, String>> list = JsonHelper.toMapList(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
					redistState = new boolean[list.size()];
					List<String> dataList = new ArrayList<String>();
					List<String> dataidList = new ArrayList<String>();
					for (int index = 0;index < list.size();index++) {
						Map<String, String> mydatamap = list.get(index);
						
						dataList.add(mydatamap.get("pkr_title"));
						dataidList.add(mydatamap.get("pkr_uiid"));
						if(this.currentredistid.indexOf(mydatamap.get("pkr_uiid")) != -1){
							redistState[index] = true;
						}else{
							redistState[index] = false;
						}
					}
					pkr_title = dataList.toArray(pkr_title);
					pkr_uiid = dataidList.toArray(pkr_uiid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			  
			AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择收派小区")
					.setMultiChoiceItems(pkr_title, redistState, new DialogInterface.OnMultiChoiceClickListener() {
					
		   
		            public void onClick(DialogInterface dialog,int whichButton,boolean isChecked){ 
		            }
		        })
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									currentredistid = "";
									currentredistname = "";
									for(int i=0; i < pkr_title.length; i++) {	
							            if(areaCheckListView.getCheckedItemPositions().get(i)) {	            
							            	if(!currentredistname.equals("")){
							            		currentredistid += "0x00";
							            		currentredistname += ",";
							            	}
							            	currentredistname += pkr_title[i];
							            	currentredistid += pkr_uiid[i];
							            }else{
							            	areaCheckListView.getCheckedItemPositions().get(i, false);
							            }
									}
								
									
									pkr_ref_title.setText(currentredistname);
									dialog.dismiss();
								}

			}).setNegativeButton("取消",null).create();
			areaCheckListView = ad.getListView();
			ad.show();
			
			
		}
		  
		  /**
		   * Fetches residential areas for the most specific region chosen: the street if set,
		   * otherwise the county, otherwise the city, and a city is required. Example: street "-1"
		   * and county "12" send pkp_ref_uiid=12. The reply reaches handler case 4.
		   */
		  private void refreshProvinceInfo(){
			  if("".equals(sbd_city) || "-1".equals(sbd_city)){
				  Toast.makeText(mContext, "请先选择区域信息", Toast.LENGTH_SHORT).show();
			  }else{
				  this.type = 4;
				  this.param_ = "&class=com.pz.pz_kd_resident.PzKdResidentAction&method=findKdAllRedistForClient&pkp_ref_uiid=" + ("".equals(sbd_street) || "-1".equals(sbd_street)?("".equals(sbd_county) || "-1".equals(sbd_county)?sbd_city :sbd_county):sbd_street) + ServerUtil.addparams(this.mContext);
			      new Thread(this.runnable).start();
			  }
			    
		  }
}

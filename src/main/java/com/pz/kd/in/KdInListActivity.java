/*
 * Loads a list of parcel records from a server, shows each as a table row with action buttons, and
 * reloads after each action. onCreate wires the back button and calls refreshdata, which sets the
 * shared requestParam and type fields and starts a thread built by runnable(). That thread calls
 * ServerUtil.executeGet and posts the reply to handler, with the type in msg.what. For type 2 the
 * handler passes the reply to showlistdata, which rebuilds the table. For type 0 it shows the
 * reply as a toast and calls refreshdata again. The row buttons for finishing and resetting a
 * record set the same two fields with type 0, so each completed action is followed by a reload.
 */
package com.pz.kd.in;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.List;
import java.util.Map;

public class KdInListActivity extends Activity {
	
	/**
	 * Kind of reply the next request produces: 2 for the list load, 0 for a row action that is
	 * followed by a reload.
	 */
	private int type = 0;
	private Context mContext;
	/**
	 * Query string for the next request, written by refreshdata and by the row buttons just before
	 * each runnable() call.
	 */
	private String requestParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = KdInListActivity.this;
		this.setContentView(R.layout.view_kd_in_list);
		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must be assigned before refreshdata runs, because showlistdata writes into this table
		// when the reply arrives.
		layout_datatable = (TableLayout)findViewById(R.id.layout_datalist);
		 refreshdata();
	}
	
	TableLayout layout_datatable = null;
	
	Runnable runnable(){
		// requestParam and type are taken here, when the request starts; the reply carries the
		// type in msg.what.
		final int type = this.type;
		final String requestParam = this.requestParam;
		return new Runnable(){
		@Override
		public void run(){			
			// Runs the network call on the worker thread. The second argument passes the test-mode
			// flag from preferences. The raw reply string is handed on unparsed.
			String value = ServerUtil.executeGet(requestParam, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("value", value);
			msg.setData(bundle);
			msg.what = type;
			// Posting through handler moves the result to the thread that created handler, the
			// main thread here, where views may be changed.
			handler.sendMessage(msg);
		}
		};
	}
	
	/**
	 * 刷新表格单据列表	
	 */
	private void refreshdata(){
		// refreshdata sets type to 2 together with requestParam; both fields are shared with the
		// button actions, and each request takes them when it starts.
		requestParam = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=refreshkdlistForClient"+ServerUtil.addparams(mContext);
		type = 2;   
		// Called from onCreate and again after every type 0 reply.
		new Thread(runnable()).start();
	}
	
	/*
     * 接收请求线程返回消息
     */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String value = msg.getData().getString("value");
			// msg.what is the type of the request that this reply answers, whatever request
			// started since.
			switch(msg.what){
				case 2:	
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					System.out.println("---------------++++++++------------------------------------------"+value);
					// The raw reply goes to MessageUtil.showToastAndReturnData, and the string it
					// returns is what showlistdata parses into rows.
					showlistdata(MessageUtil.showToastAndReturnData(value,mContext));
					break;
				case 0:	
					// A row action's reply is shown as a toast, then the list is requested again
					// so the table is rebuilt from a fresh reply.
					MessageUtil.showToast(value,mContext);
					refreshdata();
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The try means a result with no extras, where bundle is null, is printed rather than
		// crashing the activity.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			// KD_USER_DEAL (1) is the only request code handled. The "result" extra is shown only
			// when the returned code is RESULT_OK.
			case KD_USER_DEAL:
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					Toast.makeText(mContext, bundle.getString("result"), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private static final int KD_USER_DEAL = 1;
	

	/**
	 * 显示列表
	 * @param data
	 */
	private List<Map<String, String>> list = null;
	private void showlistdata(String data){
		try {
			if(list != null){
				list.clear();
			}
			// All rows are removed together with the list, before rebuilding, so repeated refreshes
			// never stack duplicate rows and a reply that fails to parse leaves no row without its
			// entry.
			layout_datatable.removeAllViews();
			// Keys read below are pkst_noid, pkst_mobile, pkst_state, pkst_detail_state,
			// pkst_apply_type, pkst_apply_remark and pkst_if_readed. A key that is absent gives
			// null, which every equals check below treats as no match.
			list = JsonHelper.toMapList(data);
			for (int i = 0; i < list.size(); i++) {
				Map<String,String> map = list.get(i);
				TableRow logrecordrow = new TableRow(mContext);
				logrecordrow.setId(i);
				// Rows alternate by index: row 0 is green, row 1 blue, row 2 green.
				if(i%2==0){
					logrecordrow.setBackgroundColor(Color.GREEN);
				}else {
					logrecordrow.setBackgroundColor(Color.BLUE);
				}
				TableLayout tab_row1 = new TableLayout(mContext);
				logrecordrow.addView(tab_row1);
				TableRow tableRow = new TableRow(mContext);
				tab_row1.addView(tableRow);
				
				LinearLayout patrolbuttonslayout = new LinearLayout(mContext);
				patrolbuttonslayout.setOrientation(LinearLayout.VERTICAL);
				tableRow.addView(patrolbuttonslayout);
				
				// 按钮ID = 行号 + 偏移量，点击时减去偏移量取回对应行数据
				Button btn_log_editbutton = new Button(mContext);
				btn_log_editbutton.setText("标注取件完成");
				btn_log_editbutton.setId(i+3000);
				btn_log_editbutton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// For the third row, i is 2, so the id is 3002, and 3002 minus 3000 reads
						// list entry 2. The list is read at click time, so it must still hold the
						// rows these buttons were built from.
						requestParam = "&class=com.pz.pz_kd_something.PzKdOutAction&method=outKdSomethingForClient&pkst_noid="+list.get(v.getId()-3000).get("pkst_noid")+ServerUtil.addparams(mContext);
						// Type 0 makes the handler show the reply as a toast and then reload the
						// list.
						type = 0;
						new Thread(runnable()).start();	
					}});
				patrolbuttonslayout.addView(btn_log_editbutton);
				
				Button btn_patrolbutton = new Button(mContext);
				btn_patrolbutton.setText("补发信息/重置提醒");
				btn_patrolbutton.setId(i+4000);
				btn_patrolbutton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {	
						// Same lookup with offset 4000: id 4002 reads entry 2.
						requestParam = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=resetKdToUnReadedForClient&pkst_noid="+list.get(v.getId()-4000).get("pkst_noid")
								+ServerUtil.addparams(mContext);
						type = 0;
						new Thread(runnable()).start();	
					}
				});
				patrolbuttonslayout.addView(btn_patrolbutton);
				
				Button btn_call_editbutton = new Button(mContext);
				btn_call_editbutton.setText("呼叫电话");
				btn_call_editbutton.setId(i+5000);
				btn_call_editbutton.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+list.get(v.getId()-5000).get("pkst_mobile")));
						startActivity(intent);
					}});
				patrolbuttonslayout.addView(btn_call_editbutton);
				
				
				LinearLayout patrollayout = new LinearLayout(mContext);
				patrollayout.setOrientation(LinearLayout.VERTICAL);
				tableRow.addView(patrollayout);
				
				TableLayout datatablelayout = new TableLayout(mContext);
				patrollayout.addView(datatablelayout);				
				
				TableRow tablerow4 = new TableRow(mContext);
				datatablelayout.addView(tablerow4);
				TextView patrolnoTV = new TextView(mContext);
				patrolnoTV.setText("单号：");
				tablerow4.addView(patrolnoTV);
				TextView patrolnoTVvalue = new TextView(mContext);
				patrolnoTVvalue.setText(map.get("pkst_noid"));
				// The number's text view is the only one given an id, i plus 1000.
				patrolnoTVvalue.setId(i+1000);
				tablerow4.addView(patrolnoTVvalue);
				
				TableRow tablerow6 = new TableRow(mContext);
				datatablelayout.addView(tablerow6);
				TextView pmlrpatrolTV = new TextView(mContext);
				pmlrpatrolTV.setText("电话：");
				tablerow6.addView(pmlrpatrolTV);
				TextView pmlrpatrolTVvalue = new TextView(mContext);
				pmlrpatrolTVvalue.setText(map.get("pkst_mobile"));
				tablerow6.addView(pmlrpatrolTVvalue);
				
				TableRow detail_state_row = new TableRow(mContext);
				datatablelayout.addView(detail_state_row);
				TextView detail_stateTV = new TextView(mContext);
				detail_stateTV.setText("状态：");
				detail_state_row.addView(detail_stateTV);
				TextView detail_stateTVvalue = new TextView(mContext);
				// content is built as HTML because some labels carry a red font tag, and
				// Html.fromHtml later turns it into styled text. For example, state "1" with
				// detail "6" gives the first state label, a dash, then the red detail label.
				String content="";
				if("1".equals(map.get("pkst_state")))
					content+="正常派件中";
				else if("3".equals(map.get("pkst_state")))
					content+="问题件退回";
				else
					content+="未知状态";
				// The dash is always added, so a missing state still shows as the fallback label,
				// a dash, and a detail label.
				content+="-";
				if("1".equals(map.get("pkst_detail_state")))
					content+="站点派件中";
				else if("6".equals(map.get("pkst_detail_state")))
					content+="<font color=\"#ff0000\">等待速递易派件中</font>";					
				else if("2".equals(map.get("pkst_detail_state")))
					content+="预约速递易待审核";
				else if("3".equals(map.get("pkst_detail_state")))
					content+="上门派件中";
				else if("4".equals(map.get("pkst_detail_state")))
					content+="约定地点派件中";
				else if("5".equals(map.get("pkst_detail_state")))
					content+="其他情形";
				else
					content+="未知情形";
				detail_stateTVvalue.setText(Html.fromHtml(content));
				detail_state_row.addView(detail_stateTVvalue);
				
				TableRow writer_row = new TableRow(mContext);
				datatablelayout.addView(writer_row);
				TextView writerTV = new TextView(mContext);
				writerTV.setText("业务状态：");
				writer_row.addView(writerTV);
				TextView writerTVvalue = new TextView(mContext);
				// content is reset and reused for the apply type. Codes 1 to 4 and 6 map to
				// labels, 0 maps to a red error label, and any other value, including a missing
				// key, maps to the fallback.
				content="";
				if("1".equals(map.get("pkst_apply_type")))
					content+="马上取";
				else if("2".equals(map.get("pkst_apply_type")))
					content+="放速递易";
				else if("3".equals(map.get("pkst_apply_type")))
					content+="送件上门";
				else if("4".equals(map.get("pkst_apply_type")))
					content+="其他";
				else if("6".equals(map.get("pkst_apply_type")))
					content+="待签收";
				else if("0".equals(map.get("pkst_apply_type")))
					content+="<font color=\"#ff0000\">数据错误</font>";
				else
					content+="未知";
				writerTVvalue.setText(Html.fromHtml(content));
				writer_row.addView(writerTVvalue);
				
				TableRow applyReasonrow = new TableRow(mContext);
				datatablelayout.addView(applyReasonrow);
				TextView applyReasonTV = new TextView(mContext);
				applyReasonTV.setText("业务备注：");
				applyReasonrow.addView(applyReasonTV);
				TextView applyReasonTVvalue = new TextView(mContext);
				// The remark is set as plain text, unlike the three fields that go through
				// Html.fromHtml.
				applyReasonTVvalue.setText(map.get("pkst_apply_remark"));
				applyReasonrow.addView(applyReasonTVvalue);
				
				TableRow discover_load_row = new TableRow(mContext);
				datatablelayout.addView(discover_load_row);
				TextView discover_loadTV = new TextView(mContext);
				discover_loadTV.setText("确认：");
				discover_load_row.addView(discover_loadTV);
				TextView discover_loadTVvalue = new TextView(mContext);
				
				content = "";
				// Only "0" is shown in red. "1" is shown plainly, and anything else falls back to
				// the unknown label.
				if("0".equals(map.get("pkst_if_readed")))
					content+="<font color=\"#ff0000\">快递信息未确认</font>";
				else if("1".equals(map.get("pkst_if_readed")))
					content+="快递信息已确认";
				else
					content+="未知";
				discover_loadTVvalue.setText(Html.fromHtml(content));
				discover_load_row.addView(discover_loadTVvalue);							
				
				// A row is added to the table only after all its children are built. An exception
				// partway through stops the loop and keeps the rows already added.
				layout_datatable.addView(logrecordrow);
			}
		} catch (Exception e) {
			// Any failure in parsing or building rows is only printed, and the screen keeps
			// whatever rows were added before it.
			e.printStackTrace();
		}
	}
}

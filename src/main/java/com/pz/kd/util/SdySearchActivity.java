/*
 * Screen that looks up parcel-locker records by tracking number and can ask the server to resend a
 * record's SMS. Both requests store a query string in param_, set type, show a progress dialog and
 * start a thread running runnable. runnable calls ServerUtil.executeGet and posts the reply to
 * handler. handler reads type to decide whether to show the reply as a toast or render it as table
 * rows. The parsed list is shared between rendering and the per-row resend buttons.
 */
package com.pz.kd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;

import java.util.List;
import java.util.Map;

public class SdySearchActivity extends Activity
{
	private Context mContext;
	/**
	 * 2 means render the search results and 0 means toast the resend reply. It is set just before
	 * each worker thread starts.
	 */
	private int type = 0;
	TableLayout layout_datatable = null;
	private EditText btn_kd_search_text = null;
	/**
	 * Written on the main thread before the thread starts, and read by runnable on the worker
	 * thread.
	 */
	private String param_;
	Runnable runnable = new Runnable()
	{
		public void run()
		{
			// Runs on a new thread, so the network call stays off the main thread. The reply
			// travels back only through the Message bundle under the key "value".
			String return_data_ = ServerUtil.executeGet(param_, SysPreference .getInstance(mContext) .isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	private List<Map<String, String>> list = null;
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String return_data_ = msg.getData().getString("value");
			// type is read when the reply arrives, not when the request was sent.
			switch (type)
			{
				case 0:
					MessageUtil.showToast(return_data_, mContext);
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					break;
				case 2:
					//是真实的数据返回值
					showlistdata(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					break;
			}
		}
	};
	private ProgressDialog progressDialog = null;

	public void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.view_sdy_search_list);

		findViewById(R.id.modify_back).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		layout_datatable = (TableLayout) findViewById(R.id.layout_datalist);

		btn_kd_search_text = (EditText) findViewById(R.id.btn_kd_search_text);

		findViewById(R.id.btn_kd_search).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				refreshdata(btn_kd_search_text.getText().toString());
			}
		});
	}

	private void refreshdata(String search_data)
	{
		// Empty input, null input and anything shorter than 10 characters only shows a toast and
		// sends no request; for example, a 9-character number is rejected.
		if (search_data != null && !"".equals(search_data) && search_data.length() >= 10)
		{
			progressDialog = ProgressDialog.show(this, "请稍等...", "快递投递柜数据查询中...", true);
			param_ = "&class=com.pz.sdy.SdySearchServer" + "&method=refreshSdylist" + "&search_data=" + ServerUtil.encodeParam(search_data)
					+ ServerUtil.addparams(mContext);
			type = 2;
			new Thread(runnable).start();
		}
		else
		{
			Toast.makeText(mContext, "请输入查询的正确快递单号", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Called from a row's resend button with that record's pkst_noid. type 0 means the server's
	 * reply is shown as a toast.
	 */
	private void sendsmsagain(String search_data)
	{
		progressDialog = ProgressDialog.show(this, "请稍等...", "快递投递柜补发短信中...", true);
		param_ = "&class=com.pz.sdy.SdySearchServer" + "&method=sendSmsBySdy" + "&search_data=" + search_data
				+ ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable).start();
	}

	private void showlistdata(String data)
	{
		try
		{
			//清空列表
			layout_datatable.removeAllViews();
			if (list != null)
			{
				list.clear();
			}
			//重新获取返回数据
			list = JsonHelper.toMapList(data);
			
			for (int i = 0; i < list.size(); i++)
			{
				final Map<String, String> maplist = list.get(i);
				final View layout_address_item = View.inflate(mContext, R.layout.view_sdy_search_item, null);
				
				//为每一项设置id
				layout_address_item.setId(4000 + i);

				final TextView pkst_noid = (TextView) layout_address_item.findViewById(R.id.pkst_noid);
				pkst_noid.setText(maplist.get("pkst_noid"));
				
				final TextView mobile = (TextView) layout_address_item.findViewById(R.id.mobile);
				mobile.setText(maplist.get("mobile"));
				mobile.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						// ACTION_CALL dials the tapped number immediately and needs the CALL_PHONE
						// permission.
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+((TextView)v).getText().toString()));
						mContext.startActivity(i);
					}
				});
				
				final TextView intime = (TextView) layout_address_item.findViewById(R.id.intime);
				intime.setText(maplist.get("intime"));
				
				final TextView destaddress = (TextView) layout_address_item.findViewById(R.id.destaddress);
				destaddress.setText(maplist.get("destaddress"));
				
				final TextView message = (TextView) layout_address_item.findViewById(R.id.message);
				message.setText(maplist.get("message"));
				
				TextView state = (TextView) layout_address_item.findViewById(R.id.state);
				Button sendsmsagain = (Button) layout_address_item.findViewById(R.id.sendsmsagain);
				// Only records whose state equals "已投递" get red state text and a visible resend
				// button; every other row hides the button.
				if( "已投递".equals(maplist.get("state")))
				{
					state.setTextColor(Color.RED);
					state.setText(maplist.get("state"));
					sendsmsagain.setVisibility(View.VISIBLE);
				}
				else 
				{
					state.setText(maplist.get("state"));
					sendsmsagain.setVisibility(View.GONE);
				}
				
				// The button id stores the row index. onClick recovers it as id - 1000 and reads
				// that position of list; for example, the third row's button has id 1002 and reads
				// list.get(2). This works only while list still holds the records the rows were
				// built from.
				sendsmsagain.setId(1000 + i);
				sendsmsagain.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						sendsmsagain(list.get( v.getId() - 1000) .get("pkst_noid") );
					}
				});
				
				layout_datatable.addView(layout_address_item);
			}
		}
		catch (Exception e)
		{
			// Failures are only printed; the user sees no message and the progress dialog has
			// already been dismissed by the handler.
			e.printStackTrace();
		}
	}
}

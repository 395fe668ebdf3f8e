/*
 * Binds a list of parcel records to rows that have a fixed-width right pane, phone and
 * parcel-number links, status labels and per-row server actions. getView builds each row through a
 * ViewHolder and recomputes every label from the KdVO at that position. Confirm dialogs store a
 * request string in param_ and start a thread that runs the shared runnable. The runnable passes
 * the server reply through handler, which shows it as a toast. param_ and type are shared adapter
 * fields, so the last confirmed action decides what the thread sends.
 */
package com.pz.kd.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.check.KdCheckActivity;
import com.pz.kd.message.KdMessageInfoActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backed directly by the caller's list: the adapter never copies it, so the list must change on
 * the UI thread and be followed by notifyDataSetChanged.
 */
public class SwipeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context mContext = null;
	/**
	 * Width in pixels given to the right pane of each row, applied on every bind.
	 */
	private int mRightWidth = 0;
	private View.OnClickListener onClickListener;
	private List<KdVO> data;
	private String[] stringArr;
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Request query string, written by a confirm handler just before runnable starts and read by
	 * that thread.
	 */
	private String param_;
	/**
	 * Toggle most recently changed by the user; the cancel handler turns it back on through this
	 * field.
	 */
	private ToggleButton pkst_check_astate;
	/**
	 * Selects how handler treats a reply; every shown assignment sets it to 0.
	 */
	private int type=0;
	

	/**
	 * rightWidth goes to the right pane's LayoutParams, so it is in pixels; btnArr is only stored.
	 */
	public SwipeAdapter(Context ctx, List<KdVO> data, int rightWidth, View.OnClickListener onClickListener, String[] btnArr) {
		mContext = ctx;
		layoutInflater = LayoutInflater.from(ctx);
		this.onClickListener = onClickListener;
		this.data = data;
		mRightWidth = rightWidth;
		stringArr = btnArr;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Listeners below keep position and call data.get(position) again when clicked, so they
		// act on whatever record sits at that index then.
		final KdVO msg = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(
					SwipeAdapter.this.mContext).inflate(
							R.layout.view_kd_list_item, parent, false);
			holder = new ViewHolder();

			holder.text_first_char_hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			holder.pkst_mobile =  (TextView) convertView.findViewById(R.id.pkst_mobile);
			holder.pkst_sendinfocount =  (TextView) convertView.findViewById(R.id.pkst_sendinfocount);
			holder.pkst_receivecount =  (TextView) convertView.findViewById(R.id.pkst_receivecount);
			holder.pkst_apply_type =  (TextView) convertView.findViewById(R.id.pkst_apply_type);
			holder.pkst_if_readed =  (TextView) convertView.findViewById(R.id.pkst_if_readed);
			holder.pkst_check_astate =  (ToggleButton) convertView.findViewById(R.id.pkst_check_astate);
			holder.btn_kd_out=(Button)convertView.findViewById(R.id.btn_kd_out);
			// Visibility is chosen only when a row is first inflated: post ID "0" shows the
			// toggle, "1" shows the out button, and recycled rows keep that choice.
			if ("0".equals(MyPreference.getInstance(mContext).getPostID())) {
				holder.pkst_check_astate.setVisibility(View.VISIBLE); 
			}else if ("1".equals(MyPreference.getInstance(mContext).getPostID())) {

				holder.btn_kd_out.setVisibility(View.VISIBLE);
			}
			
			holder.pkst_receivecontent =  (TextView) convertView.findViewById(R.id.pkst_receivecontent);
			holder.pkc_logo_icon = (ImageView) convertView.findViewById(R.id.pkc_logo_icon);
			holder.pkst_noid =  (TextView) convertView.findViewById(R.id.pkst_noid);			
			holder.pkst_time =  (TextView) convertView.findViewById(R.id.pkst_time);
			holder.tv_sms_type=  (TextView) convertView.findViewById(R.id.tv_sms_type);
			holder.pkst_delay_time=  (TextView) convertView.findViewById(R.id.pkst_delay_time);
			holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The left pane fills the row and the right pane gets mRightWidth, reset on each bind so
		// recycled rows match.
		android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		android.widget.LinearLayout.LayoutParams lp2 = new android.widget.LinearLayout.LayoutParams(
				mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		char header0 = '0';
		// The first row compares with '0'; getMsg must be non-empty or charAt throws.
		if (position - 1 >= 0) {
			header0 = data.get(position - 1).getMsg().charAt(0);
		}
		final char header = (msg.getMsg()).charAt(0);
		final ViewHolder holder0=holder; 
		if (header != header0) {
			holder0.text_first_char_hint.setVisibility(View.GONE);
			holder0.text_first_char_hint.setText(String.valueOf(header));
		} else {
			holder0.text_first_char_hint.setVisibility(View.GONE);
		}
		
		String logo_icon="";
		
		// A null or empty icon falls back to the launcher drawable; otherwise the last four
		// characters are cut, so "box.png" becomes "box".
		if (msg.getPkc_logo_icon()==null||"".equals(msg.getPkc_logo_icon())) {
			logo_icon="ic_launcher";
		}else{
			logo_icon=msg.getPkc_logo_icon().substring(0, msg.getPkc_logo_icon().length()-4);	
		}

		// getIdentifier returns 0 when no drawable has that name.
		int resId=mContext.getResources().getIdentifier(logo_icon, "drawable", "com.fenrevio.xiaoshiqy");

		holder0.pkc_logo_icon.setImageResource(resId); 
		holder0.pkc_logo_icon.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext, KdMessageInfoActivity.class);
				Bundle bundle =new Bundle(); 
				bundle.putString("pkst_noid",data.get(position).getPkst_noid());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		String tip="";

		// The number needs at least four characters or substring throws. For example "12345678901"
		// shows as "1234567-890" followed by a red "1".
		tip+=msg.getPkst_mobile().substring(0, msg.getPkst_mobile().length()-4);
		tip+="-";
		tip+=msg.getPkst_mobile().substring(msg.getPkst_mobile().length()-4, msg.getPkst_mobile().length()-1);
		tip+="<font  color=\"#ff0000\" >";
		tip+=msg.getPkst_mobile().substring(msg.getPkst_mobile().length()-1, msg.getPkst_mobile().length());
		tip+="</font>";
		holder0.pkst_mobile.setText(Html.fromHtml(tip));
		
		holder0.pkst_mobile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // ACTION_CALL dials at once, without the dialer, and needs the call-phone
				 // permission.
				 Intent i = new Intent(Intent.ACTION_CALL,  
	                       Uri.parse("tel:"+data.get(position).getPkst_mobile()));  
				   mContext.startActivity(i);
			}
		});
		
		tip="";
		
	
		// parseInt throws on null or non-numeric text. A count above zero is shown plain with one
		// label, while zero or less is shown in red with the other label.
		if (Integer.parseInt(msg.getPkst_sendinfocount())>0) {
			tip+=msg.getPkst_sendinfocount();
			holder.tv_sms_type.setText("短信通知");
		}else{
			tip+="<font  color=\"#ff0000\" >";
			tip+=msg.getPkst_sendinfocount();
			tip+="</font>";
			holder.tv_sms_type.setText("消息通知");
		}
		
		holder0.pkst_sendinfocount.setText(Html.fromHtml(tip));
		tip="";
		
		String pkst_receivecount=msg.getPkst_receivecount();
		
		// The text "null" is treated like a missing value and shown as 0.
		if (pkst_receivecount==null||"null".equals(pkst_receivecount)) {
			pkst_receivecount="0";
		}
		
		// The count turns red only when the apply type is not "2" and the count is zero or less.
		if (!"2".equals(msg.getPkst_apply_type())&&Integer.parseInt(pkst_receivecount)<=0) {
			tip+="<font  color=\"#ff0000\" >";
			tip+=pkst_receivecount;
			tip+="</font>";
		}else{
			tip+=pkst_receivecount;	
		}
		
		holder.pkst_receivecount.setText(Html.fromHtml(tip));
		tip="";	
		tip+="<font  color=\"#00bbaa\" >";
		// Each known apply type code maps to its own label, and any other code, null included,
		// gets the last label.
		if ("0".equals(msg.getPkst_apply_type())) {
			tip+="错误";
		}else if ("1".equals(msg.getPkst_apply_type())) {
			tip+="自取";
		}else if ("2".equals(msg.getPkst_apply_type())) {
			tip+="速递易";
		}else if ("3".equals(msg.getPkst_apply_type())) {
			tip+="上门";
		}else if ("6".equals(msg.getPkst_apply_type())) {
			tip+="请代签";
		}else{
			tip+="无预约";
		}
		tip+="</font>";
		holder0.pkst_apply_type.setText(Html.fromHtml(tip));
		tip="";
		// Read state "1" also replaces the label set on tv_sms_type by the send-count step.
		if ("0".equals(msg.getPkst_if_readed())) {
			tip+="<font  color=\"#ff0000\" >";
			tip+="待确认";
			tip+="</font>";
		}else if ("1".equals(msg.getPkst_if_readed())) {
			tip+="已确认";
			holder.tv_sms_type.setText("小柿快递");
		}else{
			tip+="<font  color=\"#ff0000\" >";
			tip+="未知";
			tip+="</font>";
		}
		
		holder0.pkst_if_readed.setText(Html.fromHtml(tip));
	
		// Only "1" leaves the toggle unchecked. "0", null and any other value leave it checked.
		// A recycled row still holds the listener of the row it showed before, so that listener
		// is taken off first.
		holder0.pkst_check_astate.setOnCheckedChangeListener(null);
		if ("0".equals(msg.getPkst_check_astate())) {
			holder.pkst_check_astate.setChecked(true);
		}else{
			if ("1".equals(msg.getPkst_check_astate())) {
				holder.pkst_check_astate.setChecked(false);
			}else{
				holder.pkst_check_astate.setChecked(true);
			}
		}
		holder0.pkst_check_astate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored so the dialog's cancel handler can reach this row's toggle after this
				// call returns.
				pkst_check_astate=	(ToggleButton)buttonView;
				final CompoundButton.OnCheckedChangeListener self = this;
				// Unchecking opens the dialog only when the CommonUtils guard returns false;
				// otherwise the toggle stays off and nothing is sent.
				if (!isChecked) {
					if (!CommonUtils.isFastDoubleClick3000()) {
						new AlertDialog.Builder(mContext)  
						.setTitle("确认已办理")  
						.setMessage("当前业务确认已办理，确认关闭以后后续将无法主动再次开启，不会存在提示信息。")  
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int which) {   
								final KdVO msg = data.get(position);
								param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA"
										+ "&method=checkKdDealForClient"
										+ "&pkst_noid="+msg.getPkst_noid()
										+ ServerUtil.addparams(mContext); 
								type=0;
								new Thread(runnable).start();
							}  
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int which) {  
								// Nothing was sent: the toggle goes back on without asking again.
								pkst_check_astate.setOnCheckedChangeListener(null);
								pkst_check_astate.setChecked(true);
								pkst_check_astate.setOnCheckedChangeListener(self);
							}  
						}).show();	
					}
				}else{
					// Turning the toggle on is undone at once; since this listener is still
					// attached, that re-enters here with isChecked false and opens the confirm
					// dialog.
					pkst_check_astate.setChecked(false);

				}
			}
		});
		
		holder.btn_kd_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses a different CommonUtils guard from the toggle, and the request goes through
				// the same shared runnable.
				if (!CommonUtils.isFastDoubleClick500()) {
					new AlertDialog.Builder(mContext)  
					.setTitle("确认快递已取走")  
					.setMessage("当前快递已取走，信息将不在显示。")  
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) {   
							final KdVO msg = data.get(position);
							param_ = "&class=com.pz.pz_kd_something.PzKdOutAction"
									+ "&method=outKdSomethingForClient"
									+ "&pkst_noid="+msg.getPkst_noid()
									+ ServerUtil.addparams(mContext); 
							type=0;
							new Thread(runnable).start();
						}  
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int which) {  
						
						}  
					}).show();	
				}
				
			}
		});
		
		holder0.pkst_receivecontent.setText(msg.getPkst_receivecontent());
		tip="";
		// The last four characters are coloured, e.g. "A12345678" shows "A1234" plain and "5678"
		// coloured; shorter numbers make substring throw.
		tip+=msg.getPkst_noid().substring( 0, msg.getPkst_noid().length()-4);
		tip+="<font  color=\"#00bbaa\" >";
		tip+=msg.getPkst_noid().substring(msg.getPkst_noid().length()-4, msg.getPkst_noid().length());
		tip+="</font>";
		holder0.pkst_noid.setText(Html.fromHtml(tip));

		holder0.pkst_noid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext, KdCheckActivity.class);
				Bundle bundle =new Bundle(); 
				bundle.putString("pkst_noid",data.get(position).getPkst_noid());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		holder0.pkst_time.setText(msg.getPkst_time());
		tip="";
		// The pattern must match pkst_time exactly; on a parse failure hour stays 0 and the row
		// shows 0 hours.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date endDate = new Date();
		Date begin;
		long hour = 0 ;
		try {
			begin = dfs.parse(msg.getPkst_time());
			
			// Whole hours since pkst_time by integer division: 180000 seconds gives 50, which is
			// red because only values above 36 are.
			long between = (endDate.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒

	         hour = between / 3600;
	              
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (hour>36) {
			tip+="<font  color=\"#ff0000\" >";
			tip+=hour;
			tip+="</font>";
		}else{
			tip+=hour;	
		}
		holder0.pkst_delay_time.setText(Html.fromHtml(tip)+"小时");

		// The click is passed to mListener with the row position; with no listener set it is
		// ignored.
		holder0.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation and reused through the view's tag.
	 */
	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView text_first_char_hint;
		TextView item_right_txt;
		TextView pkst_noid;
		TextView pkst_time;
		TextView pkst_mobile;
		TextView pkst_sendinfocount;
		TextView pkst_receivecount;
		TextView pkst_apply_type;
		TextView pkst_if_readed;
		TextView pkst_receivecontent;
		ToggleButton pkst_check_astate;
		ImageView pkc_logo_icon;
		
		TextView tv_sms_type;
		Button btn_kd_out;
		TextView pkst_delay_time;
	}

	private onRightItemClickListener mListener = null;

	public void setOnRightItemClickListener(
			onRightItemClickListener onRightItemClickListener) {
		mListener = onRightItemClickListener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * True only for a single ASCII letter or digit, since the pattern is anchored and applied to
	 * one character.
	 */
	public boolean isWord(char a) {
		String str = "^[A-Za-z0-9]+$";
		Pattern p = Pattern.compile(str);
		String t = String.valueOf(a);
		Matcher m = p.matcher(t);
		return m.matches();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
	 * toast appears on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads the reply under the key "value" that runnable puts in the message bundle.
			String return_data_ = msg.getData().getString("value");
			
			switch (type) {
			
			case 0:
				MessageUtil.showToast(return_data_, mContext);
				break;
			default:
				break;
			}
		}
	};
	
	//创建Runnable对象
	Runnable runnable = new Runnable() {
		public void run() {
			
			// Runs off the UI thread, sending param_ as read now and passing the test-mode flag
			// from SysPreference.
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			// The reply is posted back instead of shown here because a toast must be shown from a
			// looper thread.
			handler.sendMessage(msg);
		}
	};
}

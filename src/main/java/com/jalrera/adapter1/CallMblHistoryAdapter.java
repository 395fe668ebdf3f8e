/*
 * Lists call-history entries, one row per entry showing its number and a formatted time, and
 * highlights the row whose position equals the field p. The list and p are both set from outside,
 * and a new p shows on the next redraw. getView inflates a fresh row on every call rather than
 * reusing the offered view, and stores the holder with its entry as the tag.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrera.Global;
import com.jalrera.bean.CallMblHistoryItem;
import com.jalrera.util.Utils;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class CallMblHistoryAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<CallMblHistoryItem> callMblHistoryItems;
	/**
	 * Position of the highlighted row. It starts at 0, so the first row is highlighted until setP
	 * changes it, and a value outside 0 to count-1 highlights no row.
	 */
	private int p =0;
	LayoutInflater layoutInflater;
	public CallMblHistoryAdapter(Context context) {
		super();
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}
	@Override
	public int getCount() {
		return callMblHistoryItems==null?0:callMblHistoryItems.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, boxed, rather than the history entry.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	
	public ArrayList<CallMblHistoryItem> getCallMblHistoryItems() {
		return callMblHistoryItems;
	}
	public void setCallMblHistoryItems(
			ArrayList<CallMblHistoryItem> callMblHistoryItems) {
		this.callMblHistoryItems = callMblHistoryItems;
	}
	
	public int getP() {
		return p;
	}
	public void setP(int p) {
		this.p = p;
	}
	public static class ViewHolder{
		public CallMblHistoryItem callMblHistoryItem;
		public TextView textViewTime;
		public TextView textViewMobile;
		public LinearLayout linearItem;
	}
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		
		ViewHolder viewHolder = new ViewHolder();
		view = layoutInflater.inflate(R.layout.item_call_history,null);
		viewHolder.linearItem=(LinearLayout)view.findViewById(R.id.linearItem);
		viewHolder.textViewMobile = (TextView)view.findViewById(R.id.tv_mobile);
		viewHolder.textViewTime=(TextView)view.findViewById(R.id.tv_time);
		
		viewHolder.callMblHistoryItem=callMblHistoryItems.get(i);
		view.setTag(viewHolder);
		
		// Both branches set a background, so only the row at position p gets the selected
		// drawable; for example, with p = 2 only the third row does.
		if(p==i){
			viewHolder.linearItem.setBackgroundResource(R.drawable.call_item_bg_selected);
		}else{
			viewHolder.linearItem.setBackgroundResource(R.drawable.list_item_bg);
		}
		// The raw time value is not shown; it goes through Utils.changeDate first.
		String strTime=Utils.changeDate(viewHolder.callMblHistoryItem.getTime());
		viewHolder.textViewMobile.setText(viewHolder.callMblHistoryItem.getMbl());
		viewHolder.textViewTime.setText(strTime);
		Global.debug("通话－列表内长度："+ callMblHistoryItems.size());
		Global.debug("通话－电话号："+viewHolder.callMblHistoryItem.getMbl());
		return view;
	}
}

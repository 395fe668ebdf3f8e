/*
 * Binds a list of notices to rows of view_my_message_item, showing each notice's title, content
 * and time. setMyMessages only swaps the list; the caller must then call notifyDataSetChanged for
 * the view to redraw.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrera.bean.MyMessage;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

/**
 * Adapter for the notice list: title, content and time of each message.
 */
public class MyMessageAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Kept by reference, so edits to the caller's list show once the list view redraws.
	 */
	private ArrayList<MyMessage> myMessages;
	LayoutInflater layoutInflater;

	public MyMessageAdapter(Context context){
		mContext=context;
		layoutInflater=LayoutInflater.from(mContext);
	}
	public void setMyMessages(ArrayList<MyMessage> myMessages) {
		this.myMessages = myMessages;
	}
	@Override
	public int getCount() {
		// A null list, as before setMyMessages is called, counts as empty, so the view shows no
		// rows.
		return myMessages==null?0:myMessages.size();
	}

	@Override
	public Object getItem(int i) {
		return myMessages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder ;
		// A new row finds its three text views once and keeps them in a ViewHolder on the view's
		// tag. Recycled rows read them back from the tag instead of searching again.
		if(view == null){
			viewHolder=new ViewHolder();
			// Inflated without a parent, so the XML root's layout params are not applied.
			view=layoutInflater.inflate(R.layout.view_my_message_item, null);
			viewHolder.tvTitle = (TextView)view.findViewById(R.id.tv_message_title);
			viewHolder.tvContent = (TextView)view.findViewById(R.id.tv_message_content);
			viewHolder.tvTime = (TextView)view.findViewById(R.id.tv_message_time);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		MyMessage myMessage = myMessages.get(i);
		viewHolder.tvTitle.setText(myMessage.getTitle());
		viewHolder.tvContent.setText(myMessage.getContent());
		viewHolder.tvTime.setText(myMessage.getTime());
		return view;
	}

	public static class ViewHolder{
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
	}
}

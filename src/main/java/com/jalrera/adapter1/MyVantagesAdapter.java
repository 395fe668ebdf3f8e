/*
 * Displays a list of MyVantagesRecord entries as rows with the change value, a formatted time and
 * a remark. The caller sets the list with setMyVantagesRecords. getView reuses row views through a
 * ViewHolder kept in each view's tag and rebinds all three fields on every call.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrera.bean.MyVantagesRecord;
import com.jalrera.util.Utils;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class MyVantagesAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<MyVantagesRecord> myVantagesRecords;
	LayoutInflater layoutInflater;
	
	public MyVantagesAdapter(Context context){
		mContext=context;
		layoutInflater=LayoutInflater.from(mContext);
	}
	public ArrayList<MyVantagesRecord> getMyVantagesRecords() {
		return myVantagesRecords;
	}
	public void setMyVantagesRecords(ArrayList<MyVantagesRecord> myVantagesRecords) {
		this.myVantagesRecords = myVantagesRecords;
	}
	@Override
	public int getCount() {
		// A null list gives a count of zero.
		return myVantagesRecords==null?0:myVantagesRecords.size();
	}

	@Override
	public Object getItem(int i) {
		// Item and id are both just the position.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder ;
		// Lookups happen only when a row is inflated; recycled rows reuse the stored holder.
		if(view == null){
			
			viewHolder=new ViewHolder();
			view=layoutInflater.inflate(R.layout.view_my_vantages_item, null);
			viewHolder.tvModifyMoney = (TextView)view.findViewById(R.id.tv_vantages_modify);
			viewHolder.tvModifyTime = (TextView)view.findViewById(R.id.tv_vantages_modify_time);
			viewHolder.tvModifyRemark = (TextView)view.findViewById(R.id.tv_vantages_modify_remark);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		viewHolder.myVantagesRecord = myVantagesRecords.get(i);

		// The change value is passed to setText as returned, with no currency sign, unlike the
		// money adapters.
		viewHolder.tvModifyMoney.setText(viewHolder.myVantagesRecord.getModifyMoney());
		// The time is formatted by Utils.changeDate before display.
		viewHolder.tvModifyTime.setText(Utils.changeDate(viewHolder.myVantagesRecord.getModifyTime()));
		viewHolder.tvModifyRemark.setText(viewHolder.myVantagesRecord.getModifyremark());
		return view;
	}

	public static class ViewHolder{
		MyVantagesRecord myVantagesRecord;
		public TextView tvModifyMoney;
		public TextView tvModifyTime;
		public TextView tvModifyRemark;
	}
}

/*
 * Shows a list of refund-style money records, one row each with the amount, the record id, a
 * formatted time and a review status. The caller sets the list through setMyBackMoneyInformations
 * before the widget draws. getView reuses row views through a ViewHolder stored in the view tag,
 * and turns the status code into one of two fixed labels.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrera.bean.MyBackMoneyInformation;
import com.jalrera.util.Utils;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class MyBackMoneyAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<MyBackMoneyInformation> myBackMoneyInformations;
	LayoutInflater layoutInflater;
	
	public MyBackMoneyAdapter(Context context){
		mContext=context;
		layoutInflater=LayoutInflater.from(mContext);
	}
	public ArrayList<MyBackMoneyInformation> getMyBackMoneyInformations() {
		return myBackMoneyInformations;
	}
	public void setMyBackMoneyInformations(ArrayList<MyBackMoneyInformation> myBackMoneyInformations) {
		this.myBackMoneyInformations = myBackMoneyInformations;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so nothing is drawn before the setter runs.
		return myBackMoneyInformations==null?0:myBackMoneyInformations.size();
	}

	@Override
	public Object getItem(int i) {
		// Both return the position itself, not the record, so ids follow list order.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder ;
		// The four TextViews are looked up once when the row is inflated and then read from the
		// tag on reuse.
		if(view == null){
			
			viewHolder=new ViewHolder();
			view=layoutInflater.inflate(R.layout.view_my_back_money_item, null);
			viewHolder.tvBackmoneyModify = (TextView)view.findViewById(R.id.tv_back_money_modify);
			viewHolder.tvBackMoneyId = (TextView)view.findViewById(R.id.tv_back_money_id);
			viewHolder.tvBackmoneyState = (TextView)view.findViewById(R.id.tv_back_money_state);
			viewHolder.tvBackMoneyTime = (TextView)view.findViewById(R.id.tv_back_money_time);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		// The record is stored in the holder before the views are filled, so the holder always
		// matches the row it currently shows.
		viewHolder.myBackMoneyInformation = myBackMoneyInformations.get(i);

		// Only the ￥ prefix is added to the stored amount; for example, "30" is shown as "￥30".
		viewHolder.tvBackmoneyModify.setText("￥"+viewHolder.myBackMoneyInformation.getBackMoneyModify());
		viewHolder.tvBackMoneyId.setText(viewHolder.myBackMoneyInformation.getBackMoneyId());
		viewHolder.tvBackMoneyTime.setText(Utils.changeDate(viewHolder.myBackMoneyInformation.getBackMoneyTime()));
		// Status "0" maps to the pending-review label and "1" to the reviewed label; the match is
		// exact on the string.
		if("0".equals(viewHolder.myBackMoneyInformation.getBackMoneyState())){
			viewHolder.tvBackmoneyState.setText("待审核");
		}else if("1".equals(viewHolder.myBackMoneyInformation.getBackMoneyState())){
			viewHolder.tvBackmoneyState.setText("已审核");
		}
		return view;
	}

	public static class ViewHolder{
		MyBackMoneyInformation myBackMoneyInformation;
		public TextView tvBackmoneyModify;
		public TextView tvBackMoneyId;
		public TextView tvBackMoneyTime;
		public TextView tvBackmoneyState;
	}
}

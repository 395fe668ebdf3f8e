/*
 * Turns a list of money-change records into rows that show the amount with a yuan sign, a
 * formatted time, a status label and a withdrawal-channel label. The list is handed in with
 * setMoneyInformations. getView reuses row views through a ViewHolder kept in each view's tag and
 * maps the record's string codes to fixed Chinese labels.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrera.bean.MoneyInformation;
import com.jalrera.util.Utils;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class MoneyInformationAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<MoneyInformation> moneyInformations;
	LayoutInflater layoutInflater;
	
	public MoneyInformationAdapter(Context context){
		mContext=context;
		layoutInflater=LayoutInflater.from(mContext);
	}
	public ArrayList<MoneyInformation> getMoneyInformations() {
		return moneyInformations;
	}
	public void setMoneyInformations(ArrayList<MoneyInformation> moneyInformations) {
		this.moneyInformations = moneyInformations;
	}
	@Override
	public int getCount() {
		// A list that was never set reads as zero rows.
		return moneyInformations==null?0:moneyInformations.size();
	}

	@Override
	public Object getItem(int i) {
		// getItem and getItemId both answer with the position, so ids are positional and shift
		// whenever the list changes.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder ;
		// Only a new row is inflated and looked up; a recycled row takes its holder back from the
		// tag.
		if(view == null){
			
			viewHolder=new ViewHolder();
			view=layoutInflater.inflate(R.layout.view_kd_money_list_item, null);
			viewHolder.tvModifyMoney = (TextView)view.findViewById(R.id.sbaf_changgeamount);
			viewHolder.tvModifyTime = (TextView)view.findViewById(R.id.sbaf_changgetime);
			viewHolder.tvModifystate = (TextView)view.findViewById(R.id.sbaf_changgeremark);
			viewHolder.tvModifyTo = (TextView)view.findViewById(R.id.sbaf_changgeto);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		viewHolder.moneyInformation = moneyInformations.get(i);

		// The amount is shown as stored with only the ￥ sign added in front, so "12.50" becomes
		// "￥12.50".
		viewHolder.tvModifyMoney.setText("￥"+viewHolder.moneyInformation.getModifyMoney());
		viewHolder.tvModifyTime.setText(Utils.changeDate(viewHolder.moneyInformation.getModifyTime()));
		// Codes "1" and "2" pick one of two withdrawal-channel labels. The test is an exact string
		// match, so a value such as " 1" matches neither.
		if("1".equals(viewHolder.moneyInformation.getModifyTo())){
			viewHolder.tvModifyTo.setText("支付宝提现");
		}else if("2".equals(viewHolder.moneyInformation.getModifyTo())){
			viewHolder.tvModifyTo.setText("微信提现");
		}
		// State "0" shows the pending-review label and "1" shows the approved label.
		if("0".equals(viewHolder.moneyInformation.getModifystate())){
			viewHolder.tvModifystate.setText("待审核");
		}else if("1".equals(viewHolder.moneyInformation.getModifystate())){
			viewHolder.tvModifystate.setText("审核通过");
		}
		return view;
	}

	public static class ViewHolder{
		MoneyInformation moneyInformation;
		public TextView tvModifyMoney;
		public TextView tvModifyTime;
		public TextView tvModifystate;
		public TextView tvModifyTo;
	}
}

/*
 * Shows the orders the user has grabbed, one row per MyGetKdListItem, and routes two row actions
 * back to the host screens. Rows in state "4" show the grabbed label with a visible cancel button
 * and call icon. Rows in state "6" or "8" show the finished label and hide both controls. A cancel
 * tap goes to the fragment given at construction, and a call tap goes to the Context, which must
 * therefore be a BaseActivity. Row views are reused through a ViewHolder in the tag, and the list
 * comes in through setMyKDListItems.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.jalrera.BaseFragment;
import com.jalrera.Global;
import com.jalrera.bean.MyGetKdListItem;
import com.jalrera.util.Utils;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class MyGetKdAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<MyGetKdListItem> myGetKdListItems;
	LayoutInflater layoutInflater;
	/**
	 * Receives the cancel requests from state "4" rows.
	 */
	private BaseFragment fragment; 
	public MyGetKdAdapter(Context context, BaseFragment baseFragment) {
		super();
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
		fragment = baseFragment;
	}
	@Override
	public int getCount() {
		// An unset list yields zero rows.
		return myGetKdListItems==null?0:myGetKdListItems.size();
	}

	@Override
	public Object getItem(int i) {
		// Position doubles as both item and id; the actual order is reached through the holder or
		// the list.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	
	public ArrayList<MyGetKdListItem> getMyKDListItems() {
		return myGetKdListItems;
	}
	public void setMyKDListItems(ArrayList<MyGetKdListItem> myGetKdListItems) {
		this.myGetKdListItems = myGetKdListItems;
	}
	
	
	public static class ViewHolder{
		public MyGetKdListItem myGetKdListItem;
		public TextView textViewState;
		public TextView textViewName;
		public TextView textViewMobile;
		public TextView textViewAddress;
		public TextView textViewContent;
		public TextView textViewTime;
		public Button btnCancel;
		public ImageView imageCallMbl;
	}
	
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder ;
		// A fresh row looks up all eight child views once, and a reused row takes them from its
		// tag.
		if(view == null){
			viewHolder=new ViewHolder();
			view=layoutInflater.inflate(R.layout.view_mygetkd_item, null);
			viewHolder.textViewState = (TextView)view.findViewById(R.id.tv_pksk_state);
			viewHolder.textViewName = (TextView)view.findViewById(R.id.tv_name);
			viewHolder.textViewMobile=(TextView)view.findViewById(R.id.tv_mobile);
			viewHolder.textViewAddress=(TextView)view.findViewById(R.id.tv_pksk_sendaddress);
			viewHolder.textViewContent=(TextView)view.findViewById(R.id.tv_pksk_content);
			viewHolder.textViewTime=(TextView)view.findViewById(R.id.tv_time);
			viewHolder.btnCancel = (Button)view.findViewById(R.id.btn_mygetkd_cancel);
			viewHolder.imageCallMbl=(ImageView)view.findViewById(R.id.imageCallMbl1);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)view.getTag();
		}
		viewHolder.myGetKdListItem=myGetKdListItems.get(i);
		// The grabbed and finished cases are tested in two separate ifs. A state can equal only
		// one string, so at most one of them fills the row.
		if("4".equals(viewHolder.myGetKdListItem.getPksk_state())){
			viewHolder.textViewName.setText(viewHolder.myGetKdListItem.getName());
			viewHolder.textViewState.setText("已抢单");
			viewHolder.textViewMobile.setText(viewHolder.myGetKdListItem.getMobile());
			viewHolder.textViewAddress.setText(viewHolder.myGetKdListItem.getPksk_sendaddress());
			viewHolder.textViewContent.setText(viewHolder.myGetKdListItem.getPksk_content());
			viewHolder.textViewTime.setText(Utils.changeDate(viewHolder.myGetKdListItem.getPksk_time()));
			// a recycled row may have had these hidden by a finished order
			viewHolder.btnCancel.setVisibility(View.VISIBLE);
			viewHolder.imageCallMbl.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind and reads the holder's item only when tapped,
			// so it sends the uiid of the order the row shows at that moment.
			viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					fragment.runCallFunctionInHandler(Global.CALL_CANCEL_MY_GET_KD, viewHolder.myGetKdListItem.getPksk_uiid());
				}
			});
			// Call taps cast the Context to BaseActivity, which throws ClassCastException if the
			// adapter was built with any other Context. The order's mobile number is passed along.
			viewHolder.imageCallMbl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((BaseActivity)mContext).runCallFunctionInHandler(Global.CALL_CALL_USER_MLBL_ONCLICK_MY_GET_KD, viewHolder.myGetKdListItem.getMobile());
				}
			});
		}	
			if("6".equals(viewHolder.myGetKdListItem.getPksk_state())||"8".equals(viewHolder.myGetKdListItem.getPksk_state())){
				viewHolder.textViewName.setText(viewHolder.myGetKdListItem.getName());
				viewHolder.textViewState.setText("已完成");
				viewHolder.textViewMobile.setText(viewHolder.myGetKdListItem.getMobile());
				viewHolder.textViewAddress.setText(viewHolder.myGetKdListItem.getPksk_sendaddress());
				viewHolder.textViewContent.setText(viewHolder.myGetKdListItem.getPksk_content());
				viewHolder.textViewTime.setText(Utils.changeDate(viewHolder.myGetKdListItem.getPksk_time()));
				// INVISIBLE rather than GONE keeps the controls' space, so finished rows keep the
				// same layout as grabbed ones.
				viewHolder.btnCancel.setVisibility(View.INVISIBLE);
				viewHolder.imageCallMbl.setVisibility(View.INVISIBLE);
			}
		return view;
	}

}

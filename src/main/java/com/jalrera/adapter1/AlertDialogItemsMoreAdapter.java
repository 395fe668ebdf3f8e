/*
 * Feeds a list widget with rows for a dialog's choice items, each row showing the item's text and
 * a check mark. The caller supplies the list through setAlertDialogItems and can read it back
 * through getAlertDialogItems. getView reuses row views by keeping the looked-up child views in a
 * ViewHolder stored as the view's tag.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.bean.AlertDialogItem;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class AlertDialogItemsMoreAdapter extends BaseAdapter{
	private ArrayList<AlertDialogItem> alertDialogItems;
	LayoutInflater layoutInflater;
	private Context context;
	public AlertDialogItemsMoreAdapter(Context context) {
		layoutInflater=LayoutInflater.from(context);
		this.context=context;
	}
	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the widget asks for no rows until
		// setAlertDialogItems has been called.
		return alertDialogItems==null?0:alertDialogItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        // A null view means no recycled row is on offer; otherwise the holder saved in the tag is
        // reused, so findViewById runs only once per row view.
        if(view==null){
            viewHolder= new ViewHolder();
            view=layoutInflater.inflate(R.layout.item_alertdialog_item,null);

            viewHolder.textViewCompany=(TextView)view.findViewById(R.id.textViewCompany);
            viewHolder.imageViewOk=(ImageView)view.findViewById(R.id.imageViewOk);
            viewHolder.viewLine = view.findViewById(R.id.viewLine);

            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)view.getTag();
        }

        AlertDialogItem alertDialogItem=alertDialogItems.get(i);
        
        viewHolder.alertDialogItem =alertDialogItem;
        viewHolder.textViewCompany.setText(alertDialogItem.getItemContent());
		// Any value other than exactly "1", null included, hides the mark, and both branches set
		// visibility, so a recycled row never keeps the previous item's mark.
		if(alertDialogItem.getIsCheck() == null || !"1".equals(alertDialogItem.getIsCheck())){//不显示即不选择
			viewHolder.imageViewOk.setVisibility(View.GONE);
		}else{//显示即选择
			viewHolder.imageViewOk.setVisibility(View.VISIBLE);
		}
        return view;
	}
	public ArrayList<AlertDialogItem> getAlertDialogItems() {
		return alertDialogItems;
	}

	public void setAlertDialogItems(ArrayList<AlertDialogItem> alertDialogItems) {
		this.alertDialogItems = alertDialogItems;
	}
	public static class ViewHolder{
		public AlertDialogItem alertDialogItem;
		public TextView textViewCompany;
		public ImageView imageViewOk;
		public View viewLine;
	}
}

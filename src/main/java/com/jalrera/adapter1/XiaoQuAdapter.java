/*
 * Binds a list of XiaoQuItem beans to list rows. Each row is inflated from item_xiaoqu_list once,
 * and its child views are cached in a ViewHolder stored as the row's tag, so recycled rows reuse
 * them. The list is supplied through setXiaoQuItems after construction, and getCount reports zero
 * rows until then. On each bind, getView chooses the background and text colours from the item's
 * state string and copies the title, address and d values into the text views.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrera.bean.XiaoQuItem;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class XiaoQuAdapter extends BaseAdapter
{
	LayoutInflater layoutInflater;
	/**
	 * Backing list, held by reference rather than copied; null until setXiaoQuItems runs, and row
	 * positions index straight into it.
	 */
	private ArrayList<XiaoQuItem> xiaoQuItems;
	/**
	 * Used both to inflate rows and to load the colour state lists applied in getView.
	 */
	private Context mContext;


 	public ArrayList<XiaoQuItem> getXiaoQuItems() {
		return xiaoQuItems;
	}

	/**
	 * Stores the caller's list itself, so later edits to that list reach the adapter without
	 * calling this again.
	 */
	public void setXiaoQuItems(ArrayList<XiaoQuItem> xiaoQuItems) {
		this.xiaoQuItems = xiaoQuItems;
	}

	/**
	 * The list stays null here, so a freshly built adapter reports zero rows.
	 */
	public XiaoQuAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.mContext=context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. For example, before setXiaoQuItems this gives 0 rows, and a
		// list of 3 items gives 3.
		return xiaoQuItems == null ? 0 : xiaoQuItems.size();
	}

	@Override
	public Object getItem(int position)
	{

		return xiaoQuItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		// The row id is just the position, so it does not follow an item when the list is
		// reordered.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holderView = null;

		if ( view == null)
		{
			holderView = new ViewHolder();
			// Passing parent with false takes layout parameters from the list without attaching
			// the row, since the list view adds the row itself.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_xiaoqu_list, parent, false);

			holderView.textViewName =(TextView) view.findViewById(R.id.textViewName);
			holderView.textViewAdd =(TextView) view.findViewById(R.id.textViewAdd);
			holderView.textViewD =(TextView) view.findViewById(R.id.textViewD);
			holderView.textViewM=(TextView) view.findViewById(R.id.textViewM);
			holderView.linearXiaoQu=(LinearLayout) view.findViewById(R.id.linearXiaoQu);
			// The holder rides on the row as its tag, so a recycled row skips the findViewById
			// lookups.
			view.setTag(holderView);
		}
		else
		{
			holderView = (ViewHolder) view.getTag();

		}
		XiaoQuItem xiaoQuItem=xiaoQuItems.get(position);
		// Set again on every call because a recycled row may have shown a different item before.
		holderView.xiaoQuItem=xiaoQuItem;

		// Items without a state (or state "0") use the default look; others are highlighted
		if(xiaoQuItem==null|| xiaoQuItem.getState()==null||"".equals(xiaoQuItem.getState())||"0".equals(xiaoQuItem.getState()))
		{
			holderView.linearXiaoQu.setBackgroundResource(R.drawable.list_item_bg);
			holderView.textViewName.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_name_text));
			holderView.textViewAdd.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_info_text));
			holderView.textViewD.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_info_text));
			holderView.textViewM.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_info_text));
		}
		else
		{
			// Reached for any other state, for example "1". Both branches set the background and
			// all four colours, so a recycled row never keeps the previous item's look.
			holderView.linearXiaoQu.setBackgroundResource(R.drawable.xiaoqu_item_bg_selected);
			holderView.textViewName.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_selected_text));
			holderView.textViewAdd.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_selected_text));
			holderView.textViewD.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_selected_text));
			holderView.textViewM.setTextColor(mContext.getResources().getColorStateList(R.color.xiaoqu_selected_text));
		}

		holderView.textViewName.setText(xiaoQuItem.getPkr_title());
		holderView.textViewAdd.setText(xiaoQuItem.getPkr_address());
		holderView.textViewD.setText(xiaoQuItem.getD());

		return view;
	}

	/**
	 * Caches one row's child views plus the item it last showed. It is static, so it holds no
	 * reference to the adapter.
	 */
	public  static  class ViewHolder
	{
		public LinearLayout linearXiaoQu;
		public TextView  textViewName;
		public TextView  textViewAdd;
		public TextView  textViewD;
		public TextView textViewM;
		public XiaoQuItem xiaoQuItem;
	}
}

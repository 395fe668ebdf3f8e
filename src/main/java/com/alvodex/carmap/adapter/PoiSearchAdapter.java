/*
 * Backs a list view with a list of POI results. Each row is the platform's two-line item, with the
 * name above the address.
 */
package com.alvodex.carmap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * POI搜索结果列表：每行显示名称和地址
 */
public class PoiSearchAdapter extends BaseAdapter {

	/**
	 * Held by reference, so later changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<PoiInfo> poiInfos;
	private Context context;

	public PoiSearchAdapter(List<PoiInfo> poiInfos, Context context) {
		this.poiInfos = poiInfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		return poiInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return poiInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its two texts are reset; a new row is inflated without
		// a parent.
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(poiInfos.get(position).name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(poiInfos.get(position).address);
		return convertView;
	}
}

package com.pz.kd.gj;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

/**
 * 号码下拉提示. Shows the list it was given, not a copy, so the caller's edits show after
 * notifyDataSetChanged. A row tap sends the handler what 1 with "selIndex", its delete icon what
 * 2 with "delIndex".
 */
public class OptionsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Handler handler;
	private ArrayList<String> list;

	public OptionsAdapter(Context context, Handler handler, ArrayList<String> list) {
		layoutInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.g_list_options_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(1, "selIndex", position);
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(2, "delIndex", position);
			}
		});
		return convertView;
	}

	private void send(int what, String key, int index) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(key, index);
		msg.setData(data);
		msg.what = what;
		handler.sendMessage(msg);
	}

	static class ViewHolder {
		TextView textView;
		ImageView imageView;
	}
}

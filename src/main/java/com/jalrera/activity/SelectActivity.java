/*
 * onCreate sets the layout, then findViews reads the items and attaches the adapter, then
 * addAction wires the back action and the tap listener. addAction must run after findViews,
 * because it uses the list view and items that findViews sets.
 */
package com.jalrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrera.BaseActivity;
import com.jalrera.adapter1.AlertDialogItemsMoreAdapter;
import com.jalrera.bean.AlertDialogItem;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

/**
 * Single choice from the "items" extra: a tap returns that item as "alertDialogItem" with
 * RESULT_OK. Back returns RESULT_CANCELED and no item.
 */
public class SelectActivity extends BaseActivity {

	private ListView listViewSelectItems;
	private ArrayList<AlertDialogItem> items;
	private AlertDialogItemsMoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_single);
		findViews();
		addAction();
	}

	@Override
	public void findViews() {
		super.findViews();
		// Unchecked cast of the extra; the caller must put an ArrayList of AlertDialogItem under
		// "items".
		items = (ArrayList<AlertDialogItem>) getIntent().getSerializableExtra("items");
		listViewSelectItems = (ListView) findViewById(R.id.listViewSelectItems);

		// The adapter is given the same list object that the tap handler indexes, so adapter rows
		// and items line up.
		adapter = new AlertDialogItemsMoreAdapter(this);
		adapter.setAlertDialogItems(items);
		listViewSelectItems.setAdapter(adapter);
		initHead();
		setTitle("请选择");
	}

	@Override
	public void addAction() {
		super.addAction();
		addBackAction();
		listViewSelectItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// arg2 is the tapped position and is used directly as the index into items. The
				// item can travel in the result Intent because AlertDialogItem is Serializable.
				intent.putExtra("alertDialogItem", items.get(arg2));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}

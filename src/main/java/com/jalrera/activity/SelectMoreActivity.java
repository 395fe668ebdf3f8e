/*
 * Lets the user tick several entries from a list passed in the intent and returns the ticked ones.
 * Each row tap flips that item's isCheck between "1" and "0" in place. The OK button gathers the
 * items with isCheck "1"; if there is at least one, it returns them under "items" with RESULT_OK,
 * and otherwise it shows a toast asking the user to pick a courier company.
 */
package com.jalrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.adapter1.AlertDialogItemsMoreAdapter;
import com.jalrera.bean.AlertDialogItem;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

public class SelectMoreActivity extends BaseActivity {

	private View viewBack;
	private ListView listViewSelectItems;
	private ArrayList<AlertDialogItem> items ;
	private AlertDialogItemsMoreAdapter adapter;
	private LinearLayout linearOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		findViews();
		addAction();
	}

	@Override
	public void findViews() {
		super.findViews();
		viewBack = findViewById(R.id.viewBack);
		// The caller must supply a serializable ArrayList of AlertDialogItem under "items"; the
		// adapter and both listeners work on this same list.
		items = (ArrayList<AlertDialogItem>) getIntent().getSerializableExtra("items");
		listViewSelectItems = (ListView) findViewById(R.id.listViewSelectItems);
		linearOk=(LinearLayout) findViewById(R.id.linearOk);
		
		adapter = new AlertDialogItemsMoreAdapter(this);
		adapter.setAlertDialogItems(items);
		listViewSelectItems.setAdapter(adapter);
		
	}

	@Override
	public void addAction() {
		super.addAction();
		// Back closes without calling setResult, so the caller receives RESULT_CANCELED.
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linearOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same list that the click handler edits is filtered below.
				ArrayList<AlertDialogItem> itemstwo=new ArrayList<AlertDialogItem>();
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getIsCheck()!=null&&"1".equals(items.get(i).getIsCheck())) {
						itemstwo.add(items.get(i));
					}
				}
				if (itemstwo!=null&&itemstwo.size()>0) {
					// The incoming intent is reused as the result, so the caller gets its own
					// extras back, with "items" replaced by the ticked subset.
					Intent intent = getIntent();
					intent.putExtra("items", itemstwo);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					showToastText("请选择快递公司");
				}
			}
		});
		listViewSelectItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				AlertDialogItem item=items.get(arg2);
				String isCheck=item.getIsCheck();
				// A null isCheck counts as unticked, so the first tap on such a row sets it to
				// "1".
				if (isCheck!=null&&"1".equals(isCheck)) {
					isCheck="0";
				}else {
					isCheck="1";
				}
				item.setIsCheck(isCheck);
				items.set(arg2,item);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void call(int id, Object... object) {
		if (Global.CALL_GET_ALERT_DIALOG_ITEM == id) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

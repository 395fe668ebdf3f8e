package com.jalrera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.fenrevio.xiaoshiqy.R;

/**
 * Shows that the call server is calling back to connect the "callNo" number. However it is closed
 * it returns RESULT_OK, on which KdPhoneActivity reloads its call history.
 */
public class KdyCallIngActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kdy_call_ing);
		// Set first and never changed afterwards.
		setResult(RESULT_OK);
		initHead();
		setTitle("正在呼叫");
		addBackAction();
		((TextView) findViewById(R.id.textViewCallNo)).setText(getIntent().getStringExtra("callNo"));
		findViewById(R.id.buttonClose).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first.
		super.onClick(v);
		if (v.getId() == R.id.buttonClose) {
			finish();
		}
	}
}

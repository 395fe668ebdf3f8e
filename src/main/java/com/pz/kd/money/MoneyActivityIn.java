package com.pz.kd.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.fenrevio.xiaoshiqy.R;

import billing.PaymentService;

/**
 * 充值: pays an amount into the wallet through the channel chosen in SelectBankActivity and shows
 * what the payment service answered.
 */
public class MoneyActivityIn extends BaseActivity {
	private static final int SELECT_BANK_CODE = 1;
	private EditText et_money_in = null;
	private TextView tv_pay_channel = null;
	private TextView tv_pay_result = null;
	/** "1" 支付宝 or "2" 微信, the "result" extra of SelectBankActivity; empty until chosen. */
	private String pay_channel = "";
	private String pay_channel_title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_kd_money_in);
		initHead();
		setTitle("充值");
		addBackAction();
		et_money_in = (EditText) findViewById(R.id.et_money_in);
		tv_pay_channel = (TextView) findViewById(R.id.tv_pay_channel);
		tv_pay_result = (TextView) findViewById(R.id.tv_pay_result);

		findViewById(R.id.linear_select_bank).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MoneyActivityIn.this, SelectBankActivity.class), SELECT_BANK_CODE);
			}
		});

		findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = et_money_in.getText().toString();
				if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
					showToastText("请输入充值金额！");
				} else if ("".equals(pay_channel)) {
					showToastText("请选择支付方式！");
				} else if (PaymentService.pay(pay_channel, amount)) {
					tv_pay_result.setText(pay_channel_title + "支付成功：" + amount + "元");
				} else {
					// Nothing is credited for an unpaid top-up.
					tv_pay_result.setText(pay_channel_title + "未支付，未充值");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_BANK_CODE && resultCode == RESULT_OK) {
			pay_channel = data.getStringExtra("result");
			pay_channel_title = data.getStringExtra("resulttitle");
			tv_pay_channel.setText(pay_channel_title);
		}
	}
}

package com.pz.kd.gj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pz.kd.sql.DBManager;
import com.pz.kd.sql.Kd_gj_vo;
import com.pz.kd.util.SmsUtil;

/**
 * 接收SmsUtil所发短信的发送结果和送达结果，记录到数据库。
 * SmsUtil的意图不带号码，结果按发送顺序记到最早一条还在等这个结果的记录上。
 * 记录的状态：sms_send_success 1成功 -1失败；sms_delivered_state 1已送达 -1未送达。
 */
public class SmsStateServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = getResultCode() == Activity.RESULT_OK ? 1 : -1;
		boolean sent = SmsUtil.SMS_SEND_ACTIOIN.equals(intent.getAction());
		DBManager dbManager = new DBManager(context);
		for (Kd_gj_vo kd_gj_vo : dbManager.query()) {
			if (sent && kd_gj_vo.getSms_send_state() == 1 && kd_gj_vo.getSms_send_success() == 0) {
				kd_gj_vo.setSms_send_success(state);
				dbManager.update(kd_gj_vo);
				break;
			}
			if (!sent && kd_gj_vo.getSms_send_success() == 1 && kd_gj_vo.getSms_delivered_state() == 0) {
				kd_gj_vo.setSms_delivered_state(state);
				dbManager.update(kd_gj_vo);
				break;
			}
		}
		dbManager.closeDB();
	}
}

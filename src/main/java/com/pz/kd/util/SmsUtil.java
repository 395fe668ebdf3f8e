/*
 * Sends text messages through the platform SMS manager and asks for sent and delivered broadcasts
 * under two fixed action strings, so a receiver registered for them can follow the outcome.
 * sendsms sends one message. sendsmss splits a newline-separated list, sends the same text to each
 * number and writes one record per number through DBManager. Errors are printed and swallowed, so
 * callers get no result.
 */
package com.pz.kd.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

import com.pz.kd.gj.SmsStateServiceReceiver;
import com.pz.kd.sql.DBManager;
import com.pz.kd.sql.Kd_gj_vo;

import java.util.Date;

public class SmsUtil {

	private SmsStateServiceReceiver mReceiver01;
	private SmsStateServiceReceiver mReceiver02;
	/**
	 * A receiver must filter on these exact action values to get the status broadcasts.
	 */
	public static String SMS_SEND_ACTIOIN="SMS_SEND_ACTIOIN";
	public static String SMS_DELIVERED_ACTION="SMS_DELIVERED_ACTION";
 
	// 发送短信
	// Context mContext:所属上下文
	// String strDestAddress：收件人号码
	// String strMessage：短信内容

	public static void sendsms(Context mContext, String strDestAddress, String strMessage) {
		// 得到短信管理器
		SmsManager smsManager = SmsManager.getDefault();
		try {
			// 声明意图
			Intent itSend = new Intent(SMS_SEND_ACTIOIN);
			Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
			// 声明pi
			PendingIntent mSendPI = PendingIntent.getBroadcast(mContext, 0, itSend, 0);
			PendingIntent mDeliverPI = PendingIntent.getBroadcast(mContext, 0, itDeliver, 0);
			// 参数1:收件人号码
			// 参数2:短信中心号码,为null用默认的
			// 参数3:短信的内容
			// 参数4:短信发送状态
			// 参数5:短信被送达的状态
			smsManager.sendTextMessage(strDestAddress, null, strMessage, mSendPI, mDeliverPI);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// 群发短信并记录到数据库
	// Context mContext:所属上下文
	// String strDestAddress：收件人号码，多个号码以换行分隔
	// String strMessage：短信内容

	public static void sendsmss(Context mContext, String strDestAddress, String strMessage) {
		// 得到短信管理器
		SmsManager smsManager = SmsManager.getDefault();
		try {
			// 声明意图
			Intent itSend = new Intent(SMS_SEND_ACTIOIN);
			Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
			// 声明pi
			PendingIntent mSendPI = PendingIntent.getBroadcast(mContext, 0, itSend, 0);
			PendingIntent mDeliverPI = PendingIntent.getBroadcast(mContext, 0, itDeliver, 0);
			 
			// Newlines are replaced by a marker and then split on it, so "111\n222" gives two
			// numbers. A blank line in the middle yields an empty entry, trailing blank lines are
			// dropped, and a null list throws and sends nothing.
			String[] strs = strDestAddress.replaceAll("\n", "@#@").split("@#@");
			// One try wraps the whole loop, so a failure for one number stops all numbers after
			// it.
			for (int i = 0; i < strs.length; i++) {
				smsManager.sendTextMessage(strs[i], null, strMessage, mSendPI, mDeliverPI);
				Kd_gj_vo kd_gj_vo=new Kd_gj_vo();
				kd_gj_vo.setPkst_mobile(strs[i]);
				kd_gj_vo.setSms_send_content(strMessage);
				//取系统当前时间
				kd_gj_vo.setPkst_time(new Date().toLocaleString());
				// Each record starts with send state 1, success and delivery flags at 0 and no
				// reply text. It is stored through a new DBManager per number.
				kd_gj_vo.setSms_send_state(1);
				kd_gj_vo.setSms_send_success(0);
				kd_gj_vo.setSms_delivered_state(0);
				kd_gj_vo.setSms_recive_content("");
				new DBManager(mContext).update(kd_gj_vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 
}

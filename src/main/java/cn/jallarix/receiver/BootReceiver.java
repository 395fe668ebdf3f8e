/*
 * Starts the service class named in the SERVICE_NAME manifest meta-data on any broadcast, printing
 * the stack trace if that class cannot be loaded.
 */
package cn.jallarix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jallarix.service.JallarixService;

/**
 * 监听系统开机启动
 * 
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			context.startService(JallarixService.createIntent(context));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Starts the background service named by an action string, pinned to this app's package, on any
 * broadcast it receives, without checking the action.
 */
package com.pz.kd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// 启动后台服务应用程序
		ctx.startService(new Intent("com.pz.kd.test.AutoBackRunService").setPackage(ctx.getPackageName()));
	}

}

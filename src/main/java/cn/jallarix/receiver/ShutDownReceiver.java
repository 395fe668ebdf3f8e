/*
 * Broadcast receiver whose onReceive does nothing with the broadcasts it gets.
 */
package cn.jallarix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutDownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}

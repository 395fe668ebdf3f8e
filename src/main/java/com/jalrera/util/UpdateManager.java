/*
 * checkAppUpdate builds the request and starts a worker thread that fetches the newest version.
 * The worker hands the raw reply to a Handler bound to the calling thread's looper, and that
 * Handler runs showUpdate. For this reason checkAppUpdate must be called from a thread with a
 * looper, such as the main thread, where the dialog and toasts can be shown. Any failure while
 * reading the reply, including a missing or non-numeric versioncode, ends in the catch and is
 * reported only when showLatest is true.
 */
package com.jalrera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalrera.Config;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.Map;

/**
 * 检查更新：向服务器要最新版本（versioncode, downloadurl），比当前版本Config.VERSION新时
 * 提示下载，用浏览器打开下载地址。showLatest为true时（用户自己点的检查更新）也告诉用户已是最新版本。
 */
public class UpdateManager {

	/**
	 * Created lazily on the first getUpdateManager call; it keeps no fields of its own.
	 */
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void checkAppUpdate(final Context mContext, final boolean showLatest) {
		final String param_ = "&class=com.xiaoshi.kd.mobile.interfaces.KdCommon&method=getNewestVersion_ForClient&platform=2"
				+ ServerUtil.addparams2(mContext);
		// The request string and the server mode are both fixed here, on the calling thread,
		// before the worker starts.
		final String workmodel = SysPreference.getInstance(mContext).isWorkTestModel();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showUpdate(mContext, showLatest, (String) msg.obj);
			}
		};
		new Thread(new Runnable() {
			public void run() {
				// obtainMessage(0, reply) stores the reply in msg.obj, where handleMessage reads
				// it.
				handler.sendMessage(handler.obtainMessage(0, ServerUtil.executeGet(param_, workmodel)));
			}
		}).start();
	}

	private void showUpdate(final Context mContext, boolean showLatest, String return_data_) {
		try {
			// The reply goes through noShowToastAndReturnData and JsonHelper.toMap into a string
			// map, from which versioncode and downloadurl are read.
			Map<String, String> version = JsonHelper.toMap(MessageUtil.noShowToastAndReturnData(return_data_, mContext));
			final String downloadurl = version.get("downloadurl");
			// Only a strictly higher code prompts. Server 12 against VERSION 12 shows nothing, or
			// the up-to-date toast when showLatest is true; 13 prompts. If Config.initAppData
			// never ran, VERSION is 0 and any positive code counts as newer.
			if (Integer.parseInt(version.get("versioncode")) > Config.VERSION) {
				new AlertDialog.Builder(mContext).setTitle("版本更新")
						.setMessage("发现新版本，是否下载更新？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadurl)));
							}
						}).setNegativeButton("以后再说", null).show();
			} else if (showLatest) {
				Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (showLatest) {
				Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

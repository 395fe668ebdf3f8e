/*
 * Holds the chat server address used for connections: a fixed port and a host that init picks from
 * a stored preference flag, with a default when the flag is unset.
 */
package cn.jallarix.data.account;

import android.content.SharedPreferences;

public class XMMPServiceInfo {

	private static String host;
	private static final int port = 5222;

	public static String getHost() {
		return host;
	}

	public static int getPort() {
		return port;
	}

	public static void init(SharedPreferences pfspreference) {
		String debugModel = pfspreference.getString("kdworktestmodel", "");
		if("1".equals(debugModel)){
			host = "203.0.113.5";
		}else if("2".equals(debugModel)){
			host = "172.16.4.3";
		}else{
			host = "203.0.113.10";
		}
	}

}

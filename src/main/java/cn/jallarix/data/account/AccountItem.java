package cn.jallarix.data.account;

import cn.jallarix.data.connection.ConnectionState;

/**
 * The one account of the push platform and the state of its connection. No client of the
 * push server is held, so the connection follows the status mode alone.
 */
public class AccountItem {

	private final String userName;
	private final String resource;
	private final String password;
	private final int priority;
	private StatusMode statusMode;
	private String statusText;
	/**
	 * Starts offline whatever the status mode; only updateConnection can make it connected.
	 */
	private ConnectionState state = ConnectionState.offline;

	public AccountItem(String userName, String resource, String password,
			int priority, StatusMode statusMode, String statusText) {
		this.userName = userName;
		this.resource = resource;
		this.password = password;
		this.priority = priority;
		this.statusMode = statusMode;
		this.statusText = statusText;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * userName and resource joined by a slash, e.g. "user" and "res" give "user/res".
	 */
	public String getAccount() {
		return userName + "/" + resource;
	}

	public StatusMode getRawStatusMode() {
		return statusMode;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatus(StatusMode statusMode, String statusText) {
		this.statusMode = statusMode;
		this.statusText = statusText;
	}

	public ConnectionState getState() {
		return state;
	}

	public void updateConnection(boolean userRequest) {
		// The state follows the status mode alone: connected when available, offline when
		// unavailable.
		state = statusMode.isOnline() ? ConnectionState.connected
				: ConnectionState.offline;
	}

	/**
	 * Leaves the status mode as it is, so a later updateConnection can connect again.
	 */
	public void logoutClose() {
		state = ConnectionState.offline;
	}
}

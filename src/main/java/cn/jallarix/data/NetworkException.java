package cn.jallarix.data;

/**
 * A failure whose message is the string resource it names.
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A string resource id; no message reaches Exception, so getMessage() is null.
	 */
	private final int resourceId;

	public NetworkException(int resourceId) {
		this.resourceId = resourceId;
	}
}

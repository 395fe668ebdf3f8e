/*
 * Presence modes; isOnline is true for every mode except unavailable.
 */
package cn.jallarix.data.account;

public enum StatusMode {
	available,
	unavailable;

	public boolean isOnline() {
		return this != unavailable;
	}
}

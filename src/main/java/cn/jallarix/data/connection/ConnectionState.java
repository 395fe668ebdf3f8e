/*
 * Stages of an account's connection, from offline through to connected.
 */
package cn.jallarix.data.connection;

public enum ConnectionState {
	offline,
	waiting,
	connecting,
	authentication,
	connected
}

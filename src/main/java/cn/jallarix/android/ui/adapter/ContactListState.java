/*
 * Three display states for the contact list's connection status.
 */
package cn.jallarix.android.ui.adapter;

public enum ContactListState {
    offline,
    connecting,
    online
}

/*
 * Listener for notification dialogs, combining only cancel and accept callbacks.
 */
package cn.jallarix.android.ui.dialog;

public interface NotificationDialogListener extends OnCancelListener, OnAcceptListener {
}

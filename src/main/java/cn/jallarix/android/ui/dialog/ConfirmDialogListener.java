/*
 * Listener for confirm dialogs, combining cancel, decline and accept callbacks.
 */
package cn.jallarix.android.ui.dialog;

public interface ConfirmDialogListener extends OnCancelListener, OnDeclineListener, OnAcceptListener {
}

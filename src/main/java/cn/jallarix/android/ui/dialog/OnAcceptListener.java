/*
 * Callback that receives the DialogBuilder whose dialog was accepted.
 */
package cn.jallarix.android.ui.dialog;

public interface OnAcceptListener {
    void onAccept(DialogBuilder dialogBuilder);
}

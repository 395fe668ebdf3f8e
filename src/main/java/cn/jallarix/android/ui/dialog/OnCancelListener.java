/*
 * Callback that receives the DialogBuilder whose dialog was cancelled.
 */
package cn.jallarix.android.ui.dialog;

public interface OnCancelListener {
    void onCancel(DialogBuilder dialogBuilder);
}

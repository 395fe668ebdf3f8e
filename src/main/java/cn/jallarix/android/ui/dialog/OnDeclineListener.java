/*
 * Callback that receives the DialogBuilder whose dialog was declined.
 */
package cn.jallarix.android.ui.dialog;

public interface OnDeclineListener {
    void onDecline(DialogBuilder dialogBuilder);
}

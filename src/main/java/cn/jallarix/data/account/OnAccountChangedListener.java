/*
 * UI callback that AccountManager runs on the UI thread after account changes.
 */
package cn.jallarix.data.account;

import cn.jallarix.data.BaseUIListener;

public interface OnAccountChangedListener extends BaseUIListener {
    void onAccountsChanged(String accounts);

}

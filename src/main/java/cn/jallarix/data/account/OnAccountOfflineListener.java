/*
 * Manager callback fired when an online account goes offline or is removed.
 */
package cn.jallarix.data.account;

import cn.jallarix.data.BaseManagerInterface;

public interface OnAccountOfflineListener extends BaseManagerInterface {
    void onAccountOffline(AccountItem accountItem);
}

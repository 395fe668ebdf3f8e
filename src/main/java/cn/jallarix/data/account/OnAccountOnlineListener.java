/*
 * Manager callback fired when an account is added online or flips online.
 */
package cn.jallarix.data.account;

import cn.jallarix.data.BaseManagerInterface;

public interface OnAccountOnlineListener extends BaseManagerInterface {
    void onAccountOnline(AccountItem accountItem);
}

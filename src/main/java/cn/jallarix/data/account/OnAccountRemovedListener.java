/*
 * Manager callback fired last during removal, just before the account slot is cleared.
 */
package cn.jallarix.data.account;

import cn.jallarix.data.BaseManagerInterface;

public interface OnAccountRemovedListener extends BaseManagerInterface {
    void onAccountRemoved(AccountItem accountItem);

}

/*
 * Manager callback AccountManager fires during removal, after offline and before removed.
 */
package cn.jallarix.data.account;

import cn.jallarix.data.BaseManagerInterface;

public interface OnAccountDisabledListener extends BaseManagerInterface {
    void onAccountDisabled(AccountItem accountItem);
}

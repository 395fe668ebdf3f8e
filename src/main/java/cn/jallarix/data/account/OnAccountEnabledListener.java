/*
 * Manager callback AccountManager fires first when an account is added.
 */
package cn.jallarix.data.account;

import cn.jallarix.data.BaseManagerInterface;

public interface OnAccountEnabledListener extends BaseManagerInterface {
    void onAccountEnabled(AccountItem accountItem);
}

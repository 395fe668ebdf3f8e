/*
 * Keeps at most one account for the app and passes its lifecycle on to registered managers and UI
 * listeners. onLoad reads the stored user id from the app's private preferences, sets the server
 * host through XMMPServiceInfo, and replaces the held AccountItem when the id differs. Adding an
 * account fires enabled, then online if its status is online, then a UI change notice. Removing
 * logs out and fires offline, disabled and removed in that order before clearing the field. Status
 * changes fire online or offline only when the online flag actually flips.
 */
package cn.jallarix.data.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import cn.jallarix.R;
import cn.jallarix.data.MyApplication;
import cn.jallarix.data.NetworkException;
import cn.jallarix.data.OnLoadListener;
import cn.jallarix.data.SettingsManager;
import cn.jallarix.data.connection.ConnectionState;

public class AccountManager implements OnLoadListener {

    /**
     * Created and registered with MyApplication in the static block, so the manager joins the
     * application's manager list at class load, before any getInstance call returns.
     */
    private final static AccountManager instance;

    static {
        instance = new AccountManager();
        MyApplication.getInstance().addManager(instance);
    }

    /**
     * The only account slot; null before onLoad adds one and after removal.
     */
    private AccountItem accountItem;

    private final MyApplication application;

    private AccountManager() {
        application = MyApplication.getInstance();
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so two overlapping loads cannot interleave the remove-then-add of the account
     * slot.
     */
    @Override
    synchronized public void onLoad() {
        String packageName = application.getPackageName();
        final String packageNamePre = packageName + "_preferences";
        SharedPreferences sharedPreference = application.getSharedPreferences(packageNamePre, Context.MODE_PRIVATE);
        final String pfspreName = packageName + "_syspreferences";
        SharedPreferences pfspreference = application.getSharedPreferences(pfspreName, Context.MODE_PRIVATE);
        // Sets the static host from the second preferences file on every load, before any account
        // is created.
        XMMPServiceInfo.init(pfspreference);

        String userName = sharedPreference.getString("currentuserid", "");

        // A blank or all-whitespace id: outside the default package the current account is dropped
        // and loading stops; in the default package a fixed fallback id is used instead.
        if (userName.trim().length() < 1) {
            if (!"cn.jallarix".equals(packageName)) {
                final String accout = getAccount();
                if (accout != null) {
                    removeAccount(accout);
                }
                return;
            } else {
                userName = "000000";
            }
        }
        // The same id as the held account means nothing to do; a different id removes the old
        // account first so the slot never holds two.
        if (accountItem != null) {
            if (userName.equals(accountItem.getUserName())) {
                return;
            }
            final String accout = getAccount();
            if (accout != null) {
                removeAccount(accout);
            }
        }

        TelephonyManager phoneMgr = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);

        // Two known package names are shortened to fixed prefixes, and any other package keeps its
        // full name; the prefix plus the device id forms the connection resource.
        if ("com.fenrevio.xiaoshigr".equals(packageName)) {
            packageName = "u_";
        } else if ("com.fenrevio.xiaoshiqy".equals(packageName)) {
            packageName = "k_";
        }
        String resourceTemp = packageName + phoneMgr.getDeviceId();

        // The user id is passed as both name and password, and a NetworkException is only printed.
        try {
            this.addAccount(userName, userName, resourceTemp);
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the item, then fires enabled, then online only when its raw status is online, then a
     * UI change notice. A previous item is overwritten without callbacks, so callers remove it
     * first, as onLoad does.
     */
    private void addAccount(AccountItem accountItem) {
        this.accountItem = accountItem;

        onAccountEnabled(accountItem);
        if (accountItem.getRawStatusMode().isOnline()) {
            onAccountOnline(accountItem);
        }
        this.onAccountChanged(accountItem.getAccount());
    }

    public AccountItem getAccountItem() {
        return accountItem;
    }

    /**
     * Builds the item and runs the callbacks above before updateConnection starts its connection.
     */
    private AccountItem addAccount(String userName, String password,
                                   String resource, int priority, StatusMode statusMode,
                                   String statusText) {
        AccountItem accountItem = new AccountItem(userName, resource, password, priority,
                statusMode, statusText);
        addAccount(accountItem);
        accountItem.updateConnection(true);
        return accountItem;
    }

    /**
     * Adds with priority 0, available status and the saved status text, and returns the account
     * string. A null name throws NetworkException carrying the empty-name string resource. The UI
     * change notice is posted again after the one from the private overload.
     */
    public String addAccount(String userName, String password, String resource) throws NetworkException {
        if (userName == null) {
            throw new NetworkException(R.string.EMPTY_USER_NAME);
        }
        AccountItem accountItem = addAccount(userName, password, resource, 0,
                StatusMode.available, SettingsManager.statusText());
        this.onAccountChanged(accountItem.getAccount());
        return accountItem.getAccount();
    }

    /**
     * Ignores the account argument and tears down the one held item: logout, offline callback if
     * it was online, disabled, then every OnAccountRemovedListener, and finally the slot is
     * cleared. Returns quietly when nothing is held.
     */
    private void removeAccountWithoutCallback(String account) {
        if (this.accountItem == null) {
            return;
        }
        accountItem.logoutClose();
        if (accountItem.getRawStatusMode().isOnline()) {
            onAccountOffline(accountItem);
        }
        onAccountDisabled(accountItem);
        for (OnAccountRemovedListener listener : application
                .getManagers(OnAccountRemovedListener.class)) {
            listener.onAccountRemoved(accountItem);
        }
        accountItem = null;
    }

    /**
     * The change notice carries the passed account string even though the slot is now null.
     */
    public void removeAccount(String account) {
        removeAccountWithoutCallback(account);
        this.onAccountChanged(account);
    }

    public String getAccount() {
        return accountItem != null ? accountItem.getAccount() : null;
    }

    /**
     * With no item the result is empty. With an item, connected gives online, connecting or
     * authentication gives connecting, waiting gives waiting, and any other state gives offline,
     * because offline is set whenever an item exists. For example, state waiting leaves online and
     * connecting false and waiting true, so the result is waiting.
     */
    public CommonState getCommonState() {
        boolean disabled = false;
        boolean offline = false;
        boolean waiting = false;
        boolean connecting = false;
        boolean online = false;

        if (accountItem != null) {
            ConnectionState state = accountItem.getState();
            if (state == ConnectionState.connected) {
                online = true;
            }
            if (state == ConnectionState.connecting
                    || state == ConnectionState.authentication) {
                connecting = true;
            }
            if (state == ConnectionState.waiting) {
                waiting = true;
            }
            disabled = true;
            offline = true;
        }

        return online ? CommonState.online : connecting ? CommonState.connecting
                : waiting ? CommonState.waiting : offline ? CommonState.offline
                : disabled ? CommonState.disabled : CommonState.empty;
    }

    /**
     * needCallback is true only when the online flag flips; for example, online to offline is true
     * XOR false, which is true. The online callback runs before updateConnection and the offline
     * callback after it.
     */
    private void setStatus(AccountItem accountItem, StatusMode statusMode, String statusText) {
        boolean needCallback = accountItem.getRawStatusMode().isOnline()
                ^ statusMode.isOnline();

        accountItem.setStatus(statusMode, statusText);

        if (needCallback && statusMode.isOnline()) {
            onAccountOnline(accountItem);
        }
        accountItem.updateConnection(true);
        if (needCallback && !statusMode.isOnline()) {
            onAccountOffline(accountItem);
        }
    }

    /**
     * Persists the mode, and the text only when it is non-null; a null text reuses the item's
     * current text. A held item is required, since accountItem is dereferenced.
     */
    public void setStatus(StatusMode statusMode, String statusText) {
        SettingsManager.setStatusMode(statusMode);
        if (statusText != null) {
            SettingsManager.setStatusText(statusText);
        }
        setStatus(accountItem, statusMode, statusText == null ? accountItem.getStatusText()
                : statusText);
        onAccountsChanged(getInstance().getAccount());
    }

    public void onAccountChanged(String account) {
        onAccountsChanged(account);
    }

    /**
     * Posts to the UI thread, so UI listeners are looked up and called there, after this method
     * has returned.
     */
    public void onAccountsChanged(final String account) {
        MyApplication.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                for (OnAccountChangedListener accountListener : MyApplication
                        .getInstance().getUIListeners(OnAccountChangedListener.class))
                    accountListener.onAccountsChanged(account);
            }
        });
    }

    /**
     * This method and the three below pass the item to each manager MyApplication returns for the
     * matching listener interface, synchronously on the caller's thread.
     */
    public void onAccountEnabled(AccountItem accountItem) {
        for (OnAccountEnabledListener listener : application
                .getManagers(OnAccountEnabledListener.class))
            listener.onAccountEnabled(accountItem);
    }

    public void onAccountOnline(AccountItem accountItem) {
        for (OnAccountOnlineListener listener : application
                .getManagers(OnAccountOnlineListener.class))
            listener.onAccountOnline(accountItem);
    }

    public void onAccountOffline(AccountItem accountItem) {
        for (OnAccountOfflineListener listener : application
                .getManagers(OnAccountOfflineListener.class))
            listener.onAccountOffline(accountItem);
    }

    public void onAccountDisabled(AccountItem accountItem) {
        for (OnAccountDisabledListener listener : application
                .getManagers(OnAccountDisabledListener.class))
            listener.onAccountDisabled(accountItem);
    }
}

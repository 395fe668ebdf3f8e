package cn.jallarix.data;

/**
 * Load all information in manager.
 *
 */
public interface OnLoadListener extends BaseManagerInterface {
    /**
     * AccountManager implements this to build its one account from preferences.
     */
    void onLoad();
}

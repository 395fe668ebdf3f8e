package cn.jallarix.data;

/**
 * Wipe all information in manager.
 *
 */
public interface OnWipeListener extends BaseManagerInterface {
    /**
     * Called on a registered manager to erase all its stored data.
     */
    void onWipe();
}

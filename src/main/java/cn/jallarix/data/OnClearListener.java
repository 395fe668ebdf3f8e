package cn.jallarix.data;

/**
 * Wipe all information from manager.
 *
 */
public interface OnClearListener extends BaseManagerInterface {
    /**
     * Called on a registered manager; it drops everything it holds.
     */
    void onClear();
}

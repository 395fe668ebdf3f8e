package cn.jallarix.data;

/**
 * Close all information from manager.
 *
 */
public interface OnCloseListener extends BaseManagerInterface {
    /**
     * Called on a registered manager to close what it holds.
     */
    void onClose();
}

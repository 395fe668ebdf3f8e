package cn.jallarix.data;

/**
 * Unload all information from manager.
 *
 */
public interface OnUnloadListener extends BaseManagerInterface {
    /**
     * Called on a registered manager to unload what it holds.
     */
    void onUnload();
}

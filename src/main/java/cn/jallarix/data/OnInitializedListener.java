package cn.jallarix.data;

/**
 * Initialize all information in manager.
 *
 */
public interface OnInitializedListener extends BaseManagerInterface {
    /**
     * Called on a registered manager once initialization is complete.
     */
    void onInitialized();
}

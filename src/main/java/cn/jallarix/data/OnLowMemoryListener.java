/*
 * Manager callback for the application's low-memory notification, taking no arguments.
 */
package cn.jallarix.data;

public interface OnLowMemoryListener extends BaseManagerInterface {
    void onLowMemory();
}

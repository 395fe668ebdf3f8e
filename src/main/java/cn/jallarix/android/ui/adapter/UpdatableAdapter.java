package cn.jallarix.android.ui.adapter;

/**
 * Adapter that can be told to redraw after contact data changes.
 */
public interface UpdatableAdapter {
    /**
     * Update contact list
     */
    void onChange();
}

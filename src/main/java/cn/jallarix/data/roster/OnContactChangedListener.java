/*
 * Callback for UI code that reacts when the contact list changes.
 */
package cn.jallarix.data.roster;

import cn.jallarix.data.BaseUIListener;

public interface OnContactChangedListener extends BaseUIListener {
	abstract void onContactsChanged();
}

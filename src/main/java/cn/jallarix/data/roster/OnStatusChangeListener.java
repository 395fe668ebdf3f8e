/*
 * Callbacks for a contact's status change, with or without a StatusMode, alongside the resource
 * and status text.
 */
package cn.jallarix.data.roster;

import cn.jallarix.data.BaseManagerInterface;
import cn.jallarix.data.account.StatusMode;

public interface OnStatusChangeListener extends BaseManagerInterface {
	abstract void onStatusChanged(String from,String resource,StatusMode status,String statusText);
	
	abstract void onStatusChanged(String from, String resource, String statusText);

}

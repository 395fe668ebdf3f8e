package com.jalrera.bean;

import java.io.Serializable;

/**
 * One choice of a selection dialog, passed between screens in an Intent.
 */
public class AlertDialogItem implements Serializable
{
	/**
	 * Fixed so that serialized items still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No equals or hashCode here, so two items match only when they are the same object.
	 */
	private String itemId;
	private String itemContent;
	/**
	 * "1" means ticked; null or any other value means not ticked.
	 */
	private String isCheck;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemContent() {
		return itemContent;
	}

	public void setItemContent(String itemContent) {
		this.itemContent = itemContent;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
}

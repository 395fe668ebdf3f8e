/*
 * Serializable bean of six strings, held in XiaoQuAdapter's list, which shows pkr_title,
 * pkr_address and d, and picks each row's look from state.
 */
package com.jalrera.bean;

import java.io.Serializable;

public class XiaoQuItem implements Serializable
{

  /**
   * A fixed id keeps serialized copies readable while it stays the same; changing the number makes
   * older copies fail to load.
   */
  private static final long serialVersionUID = -8376248223885259467L;

  private  String  pkr_title;
  private  String  pkr_address;
  private  String  d;
  private  String  pkr_uiid;
  /**
   * The adapter reads this value: null, empty or "0" gives the default row look, and any other
   * value gives the highlighted one.
   */
  private  String  state;
  private String stateCheck;




  public String getStateCheck() {
		return stateCheck;
	}

	public void setStateCheck(String stateCheck) {
		this.stateCheck = stateCheck;
	}

	public String getState() {
	return state;
}

public void setState(String state) {
	this.state = state;
}

public String getPkr_title() {
	return pkr_title;
}

public void setPkr_title(String pkr_title) {
	this.pkr_title = pkr_title;
}

public String getPkr_address() {
	return pkr_address;
}

public void setPkr_address(String pkr_address) {
	this.pkr_address = pkr_address;
}

public String getD() {
	return d;
}

public void setD(String d) {
	this.d = d;
}

public String getPkr_uiid() {
	return pkr_uiid;
}

public void setPkr_uiid(String pkr_uiid) {
	this.pkr_uiid = pkr_uiid;
}
}

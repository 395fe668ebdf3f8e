/*
 * Plain bean of nine strings, each with a getter and a setter that return values exactly as
 * stored. It shares pksk_sendx, pksk_sendy, pksk_uiid, pksk_sendaddress, pksk_content, name and
 * mobile with MyGetKdListItem, and adds id and d. Since the two types are unrelated, filling one
 * from the other copies each shared field separately.
 */
package com.jalrera.bean;

public class NearKdItem {
	private  String pksk_sendx;

	public String getPksk_sendx() {
		return pksk_sendx;
	}

	public void setPksk_sendx(String pksk_sendx) {
		this.pksk_sendx = pksk_sendx;
	}

	public String getPksk_sendy() {
		return pksk_sendy;
	}

	public void setPksk_sendy(String pksk_sendy) {
		this.pksk_sendy = pksk_sendy;
	}

	/**
	 * These fields are declared after the pksk_sendx accessors. Field position inside a class
	 * changes neither behaviour nor defaults, so every field here still starts as null.
	 */
	private  String  pksk_sendy;
	private  String  id;
	private  String  pksk_uiid;
	private  String  d;
	private  String  name;
	private  String  pksk_sendaddress;
	private  String  mobile;
	private  String  pksk_content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPksk_uiid() {
		return pksk_uiid;
	}

	public void setPksk_uiid(String pksk_uiid) {
		this.pksk_uiid = pksk_uiid;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPksk_sendaddress() {
		return pksk_sendaddress;
	}

	public void setPksk_sendaddress(String pksk_sendaddress) {
		this.pksk_sendaddress = pksk_sendaddress;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPksk_content() {
		return pksk_content;
	}

	public void setPksk_content(String pksk_content) {
		this.pksk_content = pksk_content;
	}
}

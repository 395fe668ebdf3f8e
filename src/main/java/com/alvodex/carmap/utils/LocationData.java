/*
 * Serializable record that pairs a Baidu LatLng with a set of string fields, so the object can be
 * passed between components and placed on a map. The full constructor builds the LatLng from the
 * pksk_sendx and pksk_sendy strings. The short constructor sets only the content and the LatLng.
 * The setters change single fields, and no setter keeps location and the coordinate strings in
 * step with each other.
 */
package com.alvodex.carmap.utils;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class LocationData implements Serializable {
	/**
	 * Keeping this fixed lets serialized instances be read back while the class's fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null after the no-arg constructor until setLocation is called.
	 */
	private LatLng location = null;
	/**
	 * pksk_sendx is passed as the LatLng latitude and pksk_sendy as the longitude.
	 */
	private String pksk_sendx;
	private String pksk_sendy;
	private String pksk_content;
	private String pksk_remark;
	private String pksk_sendaddress;

	private String pksk_weight;
	private String pksk_size;
	private String name;
	private String mobile;
	private String pzbf_filepath;
	private String pksk_uiid;
	private String pksk_kduserid;
	private String pksk_state;

	/**
	 * Leaves every field null, including location, so getLocation returns null.
	 */
	public LocationData() {
	}

	public LocationData(String pksk_content, String pksk_remark,
			String pksk_sendaddress, String pksk_sendx, String pksk_sendy,
			String pksk_weight, String pksk_size, String name, String mobile,
			String pzbf_filepath, String pksk_uiid, String pksk_kduserid,
			String pksk_state) {
		this.pksk_content = pksk_content;
		this.pksk_remark = pksk_remark;
		this.pksk_sendaddress = pksk_sendaddress;
		this.pksk_sendx = pksk_sendx;
		this.pksk_sendy = pksk_sendy;
		this.pksk_weight = pksk_weight;
		this.pksk_size = pksk_size;
		this.name = name;
		this.mobile = mobile;
		this.pzbf_filepath = pzbf_filepath;
		this.pksk_uiid = pksk_uiid;
		this.pksk_kduserid = pksk_kduserid;
		this.pksk_state = pksk_state;

		// Double.parseDouble throws on null or non-numeric text, so construction fails in that
		// case. For example, "39.9" and "116.4" give a LatLng at latitude 39.9 and longitude
		// 116.4.
		this.location = new LatLng(Double.parseDouble(pksk_sendx),
				Double.parseDouble(pksk_sendy));

	}

	/**
	 * The coordinate strings stay null here, so only getLocation carries the position.
	 */
	public LocationData(String pksk_content, double pksk_sendx,
			double pksk_sendy) {
		this.pksk_content = pksk_content;
		this.location = new LatLng(pksk_sendx, pksk_sendy);
	}

	public String getPksk_state() {
		return pksk_state;
	}

	public void setPksk_state(String pksk_state) {
		this.pksk_state = pksk_state;
	}

	public String getPksk_kduserid() {
		return pksk_kduserid;
	}

	public void setPksk_kduserid(String pksk_kduserid) {
		this.pksk_kduserid = pksk_kduserid;
	}

	public LatLng getLocation() {
		return location;
	}

	/**
	 * Does not rewrite pksk_sendx or pksk_sendy, so the strings may then disagree with the
	 * location.
	 */
	public void setLocation(LatLng location) {
		this.location = location;
	}

	public String getPksk_sendx() {
		return pksk_sendx;
	}

	/**
	 * Changing the string coordinate does not rebuild location; call setLocation as well if both
	 * must match.
	 */
	public void setPksk_sendx(String pksk_sendx) {
		this.pksk_sendx = pksk_sendx;
	}

	public String getPksk_sendy() {
		return pksk_sendy;
	}

	public void setPksk_sendy(String pksk_sendy) {
		this.pksk_sendy = pksk_sendy;
	}

	public String getPksk_content() {
		return pksk_content;
	}

	public void setPksk_content(String pksk_content) {
		this.pksk_content = pksk_content;
	}

	public String getPksk_remark() {
		return pksk_remark;
	}

	public void setPksk_remark(String pksk_remark) {
		this.pksk_remark = pksk_remark;
	}

	public String getPksk_sendaddress() {
		return pksk_sendaddress;
	}

	public void setPksk_sendaddress(String pksk_sendaddress) {
		this.pksk_sendaddress = pksk_sendaddress;
	}

	public String getPksk_weight() {
		return pksk_weight;
	}

	public void setPksk_weight(String pksk_weight) {
		this.pksk_weight = pksk_weight;
	}

	public String getPksk_size() {
		return pksk_size;
	}

	public void setPksk_size(String pksk_size) {
		this.pksk_size = pksk_size;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPzbf_filepath() {
		return pzbf_filepath;
	}

	public void setPzbf_filepath(String pzbf_filepath) {
		this.pzbf_filepath = pzbf_filepath;
	}

	public String getPksk_uiid() {
		return pksk_uiid;
	}

	public void setPksk_uiid(String pksk_uiid) {
		this.pksk_uiid = pksk_uiid;
	}

}

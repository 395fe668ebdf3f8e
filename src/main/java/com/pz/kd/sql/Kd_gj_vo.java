/*
 * Holds one kd_list row in memory, which DBManager writes and reads field by field. The three int
 * states start at 0 until set, and the phone number is the key DBManager uses to find rows for
 * update and delete.
 */
package com.pz.kd.sql;

public class Kd_gj_vo {
	/**
	 * DBManager matches rows by this value, so every row sharing it is updated or deleted
	 * together.
	 */
	private String pkst_mobile;
	/**
	 * DBManager.add ignores this field and stores an empty string; only update writes it.
	 */
	private String pkst_time;
	/**
	 * Written on insert only; query() does not read it back.
	 */
	private String sms_send_content;
	private int sms_send_state = 0;
	private int sms_send_success = 0;
	private int sms_delivered_state = 0;
	private String sms_recive_content;
	
	public String getPkst_mobile() {
		return pkst_mobile;
	}
	public void setPkst_mobile(String pkst_mobile) {
		this.pkst_mobile = pkst_mobile;
	}
	public String getSms_send_content() {
		return sms_send_content;
	}
	public void setSms_send_content(String sms_send_content) {
		this.sms_send_content = sms_send_content;
	}
	public String getPkst_time() {
		return pkst_time;
	}
	public void setPkst_time(String pkst_time) {
		this.pkst_time = pkst_time;
	}
	public int getSms_send_state() {
		return sms_send_state;
	}
	public void setSms_send_state(int sms_send_state) {
		this.sms_send_state = sms_send_state;
	}
	public int getSms_delivered_state() {
		return sms_delivered_state;
	}
	public void setSms_delivered_state(int sms_delivered_state) {
		this.sms_delivered_state = sms_delivered_state;
	}
	public String getSms_recive_content() {
		return sms_recive_content;
	}
	public void setSms_recive_content(String sms_recive_content) {
		this.sms_recive_content = sms_recive_content;
	}
	public int getSms_send_success() {
		return sms_send_success;
	}
	public void setSms_send_success(int sms_send_success) {
		this.sms_send_success = sms_send_success;
	}
}

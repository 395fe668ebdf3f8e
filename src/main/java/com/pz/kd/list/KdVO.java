/*
 * Holds one parcel row as plain strings: recipient mobile, parcel number, time, several state
 * fields, counts, pickup message text, logo and a free msg field. KdListActivity builds one per
 * server row through the full constructor and reads the parcel number back on item click. No value
 * is checked, parsed or converted; each getter returns exactly what was stored.
 */
package com.pz.kd.list;

public class KdVO {

	private String pkst_mobile;// 收件人电话
	private String pkst_noid;// 快递编号
	private String pkst_time;// 收件时间
	private String pkst_state;// 状态
	private String pkst_detail_state;// 详细状态
	private String pkst_apply_type;// 申请类型
	private String pkst_check_state;
	private String pkst_check_astate;
	private String pkst_if_readed;// 是否已阅读
	/**
	 * Counts are kept as the server's strings, not parsed to numbers.
	 */
	private String pkst_sendinfocount;// 发送短信次数
	private String pkst_receivecount;// 领件次数
	private String pkst_receivecontent;// 领件短信内容
	private String pkc_logo_icon;// 客户logo
	/**
	 * In KdListActivity this carries the last four characters of the mobile, the key that rows and
	 * the index bar go by.
	 */
	private String msg;

	/**
	 * Leaves every field null; values then come only through the setters.
	 */
	public KdVO() {
	}

	/**
	 * Arguments are positional and all Strings, so swapping two of them still compiles.
	 * KdListActivity passes the map entries of the matching keys in this order, with the mobile's
	 * tail as msg.
	 */
	public KdVO(String pkst_mobile, String pkst_noid, String pkst_time,
			String pkst_state, String pkst_detail_state,
			String pkst_apply_type, String pkst_check_state,
			String pkst_check_astate, String pkst_if_readed,
			String pkst_sendinfocount, String pkst_receivecount,
			String pkst_receivecontent, String pkc_logo_icon, String msg) {
		this.pkst_mobile = pkst_mobile;
		this.pkst_noid = pkst_noid;
		this.pkst_time = pkst_time;
		this.pkst_state = pkst_state;
		this.pkst_detail_state = pkst_detail_state;
		this.pkst_apply_type = pkst_apply_type;
		this.pkst_check_state = pkst_check_state;
		this.pkst_check_astate = pkst_check_astate;
		this.pkst_if_readed = pkst_if_readed;
		this.pkst_sendinfocount = pkst_sendinfocount;
		this.pkst_receivecount = pkst_receivecount;
		this.pkst_receivecontent = pkst_receivecontent;
		this.pkc_logo_icon = pkc_logo_icon;
		this.msg = msg;
	}

	/**
	 * Returns the four-character index tail for objects built by KdListActivity.
	 */
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPkst_time() {
		return pkst_time;
	}

	public void setPkst_time(String pkst_time) {
		this.pkst_time = pkst_time;
	}

	public String getPkst_mobile() {
		return pkst_mobile;
	}

	public void setPkst_mobile(String pkst_mobile) {
		this.pkst_mobile = pkst_mobile;
	}

	public String getPkst_noid() {
		return pkst_noid;
	}

	public void setPkst_noid(String pkst_noid) {
		this.pkst_noid = pkst_noid;
	}

	public String getPkst_state() {
		return pkst_state;
	}

	public void setPkst_state(String pkst_state) {
		this.pkst_state = pkst_state;
	}

	public String getPkst_detail_state() {
		return pkst_detail_state;
	}

	public void setPkst_detail_state(String pkst_detail_state) {
		this.pkst_detail_state = pkst_detail_state;
	}

	public String getPkst_check_state() {
		return pkst_check_state;
	}

	public void setPkst_check_state(String pkst_check_state) {
		this.pkst_check_state = pkst_check_state;
	}

	public String getPkst_sendinfocount() {
		return pkst_sendinfocount;
	}

	public void setPkst_sendinfocount(String pkst_sendinfocount) {
		this.pkst_sendinfocount = pkst_sendinfocount;
	}

	public String getPkst_receivecount() {
		return pkst_receivecount;
	}

	public void setPkst_receivecount(String pkst_receivecount) {
		this.pkst_receivecount = pkst_receivecount;
	}

	public String getPkst_receivecontent() {
		return pkst_receivecontent;
	}

	public void setPkst_receivecontent(String pkst_receivecontent) {
		this.pkst_receivecontent = pkst_receivecontent;
	}

	public String getPkc_logo_icon() {
		return pkc_logo_icon;
	}

	public void setPkc_logo_icon(String pkc_logo_icon) {
		this.pkc_logo_icon = pkc_logo_icon;
	}

	public String getPkst_apply_type() {
		return pkst_apply_type;
	}

	public void setPkst_apply_type(String pkst_apply_type) {
		this.pkst_apply_type = pkst_apply_type;
	}

	public String getPkst_if_readed() {
		return pkst_if_readed;
	}

	public void setPkst_if_readed(String pkst_if_readed) {
		this.pkst_if_readed = pkst_if_readed;
	}

	public String getPkst_check_astate() {
		return pkst_check_astate;
	}

	public void setPkst_check_astate(String pkst_check_astate) {
		this.pkst_check_astate = pkst_check_astate;
	}

}

/*
 * Plain bean of twenty string fields, each with a getter and setter that store and return the
 * value unchanged, null until set. Its fields match MyGetKdListItem's except that name and mobile
 * are absent. The two types are unrelated, so converting between them copies each field in turn.
 */
package com.jalrera.bean;

public class SendKdMsg {
    /**
     * Accessors keep the underscore spelling, for example getSbu_ref_uiid, so any code matching on
     * property names depends on these exact spellings.
     */
    private String  sbu_ref_uiid;
    private String  pksk_uiid;
    private String  pksk_noid;
    private  String pkc_ref_uiid;
    private  String pksk_content;
    private  String pksk_remark;
    /**
     * The state is plain text with no fixed set of values, so tests on it have to use equals.
     */
    private  String pksk_state;
    private  String pksk_sendaddress;
    /**
     * pksk_sendx and pksk_sendy are stored independently, and nothing checks that both are
     * present.
     */
    private  String pksk_sendx;
    private  String pksk_sendy;
    /**
     * Weight, size and freight are kept as text, so arithmetic needs a parse step that copes with
     * null or non-numeric input.
     */
    private  String pksk_weight;
    private  String pksk_size;
    private  String pksk_freight;
    /**
     * Independent of pksk_state; updating one leaves the other untouched.
     */
    private  String pksk_freight_state;
    private  String pksk_consignee_name;
    private  String pksk_consignee_mobile;
    /**
     * The consignee name, mobile and address are separate setters, and nothing enforces that they
     * are set together.
     */
    private  String pksk_consignee_address;
    private  String pksk_kduserid;
    private  String pksk_time;
    /**
     * Stored as a string rather than a boolean, so a yes-or-no check on it compares text.
     */
    private  String pksk_ifcashback;

    public String getSbu_ref_uiid() {
        return sbu_ref_uiid;
    }

    public void setSbu_ref_uiid(String sbu_ref_uiid) {
        this.sbu_ref_uiid = sbu_ref_uiid;
    }

    public String getPksk_noid() {
        return pksk_noid;
    }

    public void setPksk_noid(String pksk_noid) {
        this.pksk_noid = pksk_noid;
    }

    public String getPkc_ref_uiid() {
        return pkc_ref_uiid;
    }

    public void setPkc_ref_uiid(String pkc_ref_uiid) {
        this.pkc_ref_uiid = pkc_ref_uiid;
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

    public String getPksk_state() {
        return pksk_state;
    }

    public void setPksk_state(String pksk_state) {
        this.pksk_state = pksk_state;
    }

    public String getPksk_sendaddress() {
        return pksk_sendaddress;
    }

    public void setPksk_sendaddress(String pksk_sendaddress) {
        this.pksk_sendaddress = pksk_sendaddress;
    }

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

    public String getPksk_freight() {
        return pksk_freight;
    }

    public void setPksk_freight(String pksk_freight) {
        this.pksk_freight = pksk_freight;
    }

    public String getPksk_freight_state() {
        return pksk_freight_state;
    }

    public void setPksk_freight_state(String pksk_freight_state) {
        this.pksk_freight_state = pksk_freight_state;
    }

    public String getPksk_consignee_name() {
        return pksk_consignee_name;
    }

    public void setPksk_consignee_name(String pksk_consignee_name) {
        this.pksk_consignee_name = pksk_consignee_name;
    }

    public String getPksk_consignee_mobile() {
        return pksk_consignee_mobile;
    }

    public void setPksk_consignee_mobile(String pksk_consignee_mobile) {
        this.pksk_consignee_mobile = pksk_consignee_mobile;
    }

    public String getPksk_consignee_address() {
        return pksk_consignee_address;
    }

    public void setPksk_consignee_address(String pksk_consignee_address) {
        this.pksk_consignee_address = pksk_consignee_address;
    }

    public String getPksk_kduserid() {
        return pksk_kduserid;
    }

    public void setPksk_kduserid(String pksk_kduserid) {
        this.pksk_kduserid = pksk_kduserid;
    }

    public String getPksk_time() {
        return pksk_time;
    }

    public void setPksk_time(String pksk_time) {
        this.pksk_time = pksk_time;
    }

    public String getPksk_ifcashback() {
        return pksk_ifcashback;
    }

    public void setPksk_ifcashback(String pksk_ifcashback) {
        this.pksk_ifcashback = pksk_ifcashback;
    }

    /**
     * The pksk_uiid accessors come last, apart from their field; member order does not change
     * behaviour.
     */
    public String getPksk_uiid() {
        return pksk_uiid;
    }

    public void setPksk_uiid(String pksk_uiid) {
        this.pksk_uiid = pksk_uiid;
    }
}

/*
 * Plain bean of three strings (modifyremark, modifyMoney, modifyTime), stored and returned
 * unchanged.
 */
package com.jalrera.bean;

public class MyVantagesRecord
{
    private  String  modifyremark;
    /**
     * The value is kept as text, so summing over records means parsing each value and dealing with
     * null first.
     */
    private  String  modifyMoney;
    private  String  modifyTime;

    public String getModifyremark() {
        return modifyremark;
    }

    public void setModifyremark(String modifyremark) {
        this.modifyremark = modifyremark;
    }

    public String getModifyMoney() {
        return modifyMoney;
    }

    public void setModifyMoney(String modifyMoney) {
        this.modifyMoney = modifyMoney;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}

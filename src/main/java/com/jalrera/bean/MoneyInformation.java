/*
 * Plain bean of four strings (ModifyTo, modifyMoney, modifyTime, modifystate). Each is null until
 * its setter runs and is returned exactly as stored.
 */
package com.jalrera.bean;

public class MoneyInformation
{
    /**
     * The field starts with a capital letter, so the setter can assign it without "this.", because
     * the name differs from the parameter modifyTo only by case.
     */
    private  String ModifyTo;
    private  String modifyMoney;
    private  String modifyTime;
    private  String modifystate;

    public String getModifyTo() {
        return ModifyTo;
    }

    public void setModifyTo(String modifyTo) {
        ModifyTo = modifyTo;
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

    public String getModifystate() {
        return modifystate;
    }

    public void setModifystate(String modifystate) {
        this.modifystate = modifystate;
    }
}

/*
 * Plain bean of four strings prefixed backMoney, each null until set. Nothing is parsed, so the
 * money and time values stay as the text they were given.
 */
package com.jalrera.bean;

public class MyBackMoneyInformation
{
    private String backMoneyModify;
    /**
     * The state is text too, so compare it with equals rather than ==, since separately built
     * strings with the same content are different objects.
     */
    private String backMoneyState;
    private String backMoneyId;
    private String backMoneyTime;

    public String getBackMoneyModify() {
        return backMoneyModify;
    }

    public void setBackMoneyModify(String backMoneyModify) {
        this.backMoneyModify = backMoneyModify;
    }

    public String getBackMoneyState() {
        return backMoneyState;
    }

    public void setBackMoneyState(String backMoneyState) {
        this.backMoneyState = backMoneyState;
    }

    public String getBackMoneyId() {
        return backMoneyId;
    }

    public void setBackMoneyId(String backMoneyId) {
        this.backMoneyId = backMoneyId;
    }

    public String getBackMoneyTime() {
        return backMoneyTime;
    }

    public void setBackMoneyTime(String backMoneyTime) {
        this.backMoneyTime = backMoneyTime;
    }
}

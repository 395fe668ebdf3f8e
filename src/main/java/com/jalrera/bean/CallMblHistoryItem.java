/*
 * Plain bean pairing an mbl string with a time string, both stored exactly as given and null until
 * set.
 */
package com.jalrera.bean;

public class CallMblHistoryItem
{
    private String mbl;
    private String time;

    public String getMbl() {
        return mbl;
    }

    public void setMbl(String mbl) {
        this.mbl = mbl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

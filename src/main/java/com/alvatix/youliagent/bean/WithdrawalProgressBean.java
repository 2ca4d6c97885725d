/*
 * Holds one withdrawal step's time, name and open flag. The fields start with capitals, and IsOpen
 * is a string rather than a boolean.
 */
package com.alvatix.youliagent.bean;

/**
 * 提现进度
 */
public class WithdrawalProgressBean {

    private String DateTime;
    private String ProgressName;
    private String IsOpen;

    public String getDateTime() {
        return DateTime;
    }

    public String getProgressName() {
        return ProgressName;
    }

    public String getIsOpen() {
        return IsOpen;
    }
}

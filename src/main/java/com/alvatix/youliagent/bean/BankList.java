/*
 * Holds a bank's id and name, both as strings and exposed only through getters.
 */
package com.alvatix.youliagent.bean;

/**
 * 银行
 */
public class BankList {

    private String bankid;
    private String bankname;

    public String getBankid() {
        return bankid;
    }

    public String getBankname() {
        return bankname;
    }
}

/*
 * Holds a merchant type's id and name, both as strings with getters only.
 */
package com.alvatix.youliagent.bean;

/**
 * 商家类别
 */
public class ShopTypeBean {

    private String shoptypeid;
    private String shoptypename;

    public String getShoptypeid() {
        return shoptypeid;
    }

    public String getShoptypename() {
        return shoptypename;
    }
}

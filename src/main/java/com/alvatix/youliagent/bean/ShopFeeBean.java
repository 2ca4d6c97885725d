/*
 * Holds an entry's id, fee, title, creation time and order number. All are strings with getters
 * only, so fee and time need parsing wherever numbers or dates are required.
 */
package com.alvatix.youliagent.bean;

/**
 * 余额、分享币明细与提现记录
 */
public class ShopFeeBean {

    private String id;
    private String fee;
    private String title;
    private String createtime;
    private String orderno;

    public String getId() {
        return id;
    }

    public String getFee() {
        return fee;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getOrderno() {
        return orderno;
    }
}

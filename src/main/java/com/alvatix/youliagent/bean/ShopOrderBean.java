/*
 * Holds an order's number, title, fee, creation time and status, all as strings.
 * OrderManageAdapter compares orderstatus to the string "0", so the status must arrive as text.
 */
package com.alvatix.youliagent.bean;

/**
 * 商家订单（orderstatus 0：待发货 1：已发货）
 */
public class ShopOrderBean {

    private String orderno;
    private String title;
    private String fee;
    private String createtime;
    private String orderstatus;

    public String getOrderno() {
        return orderno;
    }

    public String getTitle() {
        return title;
    }

    public String getFee() {
        return fee;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }
}

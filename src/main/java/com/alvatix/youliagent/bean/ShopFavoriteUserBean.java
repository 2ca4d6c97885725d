/*
 * Holds a user's head image url, phone, total fee and creation time. All are strings with getters
 * only, so amounts and times stay as unparsed text.
 */
package com.alvatix.youliagent.bean;

/**
 * 关注用户 / 消费用户
 */
public class ShopFavoriteUserBean {

    private String headimgurl;
    private String phone;
    private String totalfee;
    private String createtime;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getPhone() {
        return phone;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public String getCreatetime() {
        return createtime;
    }
}

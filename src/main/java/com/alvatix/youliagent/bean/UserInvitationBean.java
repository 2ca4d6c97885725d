/*
 * Holds an invited user's head image url, phone and creation time. InvitationAdapter shows the
 * phone in place of a name.
 */
package com.alvatix.youliagent.bean;

/**
 * 邀请的用户
 */
public class UserInvitationBean {

    private String headimgurl;
    private String phone;
    private String createtime;

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreatetime() {
        return createtime;
    }
}

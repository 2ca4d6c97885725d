/*
 * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. Null gives
 * false.
 */
package com.alvatix.hytools.StringUtils.Format.impl;

public class HYFormatImpl {

    /** 大陆手机号: 11位, 1[3-9]开头 */
    public boolean isMobilePhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}

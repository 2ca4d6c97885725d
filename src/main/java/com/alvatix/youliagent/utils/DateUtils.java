/*
 * Formats the current time and parses time text by a caller's pattern into epoch milliseconds,
 * both using the China locale.
 */
package com.alvatix.youliagent.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 按 format 解析时间文本，得到毫秒数；解析不了时为 0 */
    public static long getStringToDate(String format, String text) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(text).getTime();
        } catch (Exception e) {
            // Null or unparsable text or an invalid pattern all land here, so a result of 0 means
            // the parse failed.
            return 0;
        }
    }
}

/*
 * Reads and writes string values in one private preferences store, so any screen can share small
 * values by key.
 */
package com.alvatix.youliagent.utils;

import android.content.Context;

/**
 * 本地保存的键值（登录后的 logintoken 存在 "userid" 下）
 */
public class MySharedPreference {

    private static final String NAME = "youliagent";

    /**
     * defValue comes back when the key was never saved; callers use "-1" under "userid" to mean no
     * login.
     */
    public static String get(String key, String defValue, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void save(String key, String value, Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}

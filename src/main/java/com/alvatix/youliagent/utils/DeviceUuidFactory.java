/*
 * Gives each install one random UUID. It is generated on the first construction and stored in
 * private preferences, so every later instance, in any run, returns the same value.
 */
package com.alvatix.youliagent.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备号：首次使用时生成，之后一直保存在本机。
 */
public class DeviceUuidFactory {

    private final String uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes before returning, so an instance built right after this one reads the
            // same id.
            sp.edit().putString("device_id", id).commit();
        }
        uuid = id;
    }

    public String getDeviceUuid() {
        return uuid;
    }
}

/*
 * Static holder for one View shared across classes; nothing here clears it.
 */
package com.alvatix.youliagent;

import android.view.View;

/**
 * 全局配置：微信支付时记下发起支付的控件。
 */
public class AppConfig {
    public static View view;
}

// Stand-in (stubs/) for the WeChat payment API: WeChat is never installed here, so no order is paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                // Always false here, whatever the device; the real API checks for WeChat.
                return false;
            }

            @Override
            public boolean sendReq(String payData) {
                return false;
            }
        };
    }
}

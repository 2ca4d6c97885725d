// Stand-in (stubs/) for the WeChat payment API: see WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {

    boolean isWXAppInstalled();

    /**
     * The real sendReq takes a BaseReq, not a String.
     */
    boolean sendReq(String payData);
}

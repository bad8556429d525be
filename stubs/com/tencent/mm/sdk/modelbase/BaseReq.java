/*
 * Stand-in for the WeChat SDK's BaseReq: a request the app hands to WeChat (not the real SDK).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /**
     * 1 sign-in (SendAuth), 2 message (SendMessageToWX), 5 pay (PayReq).
     */
    public abstract int getType();
}

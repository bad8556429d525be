/*
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (not the real SDK).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /**
     * 1 sign-in (SendAuth.Resp), 2 message (SendMessageToWX.Resp), 5 pay (PayResp).
     */
    public abstract int getType();
}

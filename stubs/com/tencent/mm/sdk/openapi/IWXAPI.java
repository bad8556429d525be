/*
 * Stand-in for the WeChat SDK's IWXAPI (not the real SDK). There is no WeChat app on this host:
 * a request is handed over and only a pay request is answered, unpaid (see WXAPIStandIn). WeChat's
 * answer reaches the app only as an intent to its wxapi entry activities, which handleIntent reads;
 * the extras are:
 *
 *   "_wxapi_command_type"          int     1 sign-in (SendAuth.Resp), 2 share (SendMessageToWX.Resp),
 *                                          5 pay (PayResp); missing or other: no answer, handleIntent returns false
 *   "_wxapi_baseresp_errcode"      int     BaseResp.errCode, default 0 (ErrCode.ERR_OK)
 *   "_wxapi_baseresp_errstr"       String  BaseResp.errStr
 *   "_wxapi_baseresp_transaction"  String  BaseResp.transaction
 *   "_wxapi_sendauth_resp_token"   String  SendAuth.Resp.code (sign-in only)
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

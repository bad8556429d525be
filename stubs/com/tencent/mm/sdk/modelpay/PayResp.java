/*
 * Stand-in for the WeChat SDK's pay answer, type 5 (not the real SDK). Only an incoming intent
 * (see IWXAPI.handleIntent) makes one; the stand-in answers a PayReq only as cancelled, so an
 * order stays unpaid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}

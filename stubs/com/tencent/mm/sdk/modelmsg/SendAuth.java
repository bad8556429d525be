/*
 * Stand-in for the WeChat SDK's SendAuth: the sign-in request and its answer (not the real SDK).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {

        /** The code the app's server exchanges for the WeChat user. */
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}

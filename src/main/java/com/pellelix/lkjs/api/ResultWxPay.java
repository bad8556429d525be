package com.pellelix.lkjs.api;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of wxpay: the fields of the WeChat PayReq.
 */
public class ResultWxPay extends Result {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    @SerializedName("package")
    public String packageValue;
    public String sign;
}

/*
 * Stand-in for the Alipay SDK's PayTask (not the real SDK). There is no Alipay on this host, so
 * nothing is ever paid: payV2 answers as when the pay page is closed unpaid, resultStatus "6001".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Keys as Alipay's: resultStatus ("9000" paid, "6001" cancelled), result, memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "本机没有支付宝，未支付");
        return result;
    }
}

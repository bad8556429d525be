/*
 * Activity that receives WeChat payment results through the application's shared IWXAPI, both when
 * it is created and on each new intent. It acts only on pay-type responses: success opens
 * PaySuccessActivity, any other code shows a failure toast, and both paths close this activity.
 */
package com.pellelix.lkjs.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.setting.PaySuccessActivity;

/**
 * 微信支付结果回调类
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private Context mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = KjsApplication.getInstance().getWXApi();
        api.handleIntent(getIntent(), this);

        mContext = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent before that intent is handled.
        setIntent(intent);

        IWXAPI api = KjsApplication.getInstance().getWXApi();
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(TAG, baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, baseResp.toString());
        // Only pay-type responses reach the branch below; all others are just logged and leave
        // this activity open.
        Log.i(TAG, "onPayFinish,errCode="+baseResp.errCode);
        // 5: 微信支付的响应类型
        if(baseResp.getType() == 5){
            // Any non-OK code, a user cancel included, takes the failure branch.
            if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){
                Intent intent = new Intent(this, PaySuccessActivity.class);
                startActivity(intent);
                this.finish();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }
    }
}

/*
 * Weex module whose methods scripts call on the UI thread: openURL opens a URL in a new
 * WeexActivity, backToNative passes a back press to the hosting WeexActivity, and openKF opens a
 * fixed page in WebViewActivity. Each method works through the context of the Weex instance that
 * owns the module.
 */
package com.pellelix.lkjs.weex.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.setting.WebViewActivity;
import com.pellelix.lkjs.weex.WeexActivity;

public class WXEventModule extends WXModule {

    private static final String WEEX_CATEGORY = "com.taobao.android.intent.category.WEEX";
    private static final String WEEX_ACTION = "com.taobao.android.intent.action.WEEX";

    @JSMethod(uiThread = true)
    public void openURL(String url) {
        // A null or empty URL is ignored, and no activity starts.
        if(!TextUtils.isEmpty(url)){
            Uri uri;
            String scheme=Uri.parse(url).getScheme();
            StringBuilder sb = new StringBuilder();
            if(TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) || TextUtils.equals("file", scheme)){
                sb.append(url);
            }else{
                sb.append("http:");
                sb.append(url);
            }
            uri = Uri.parse(sb.toString());

            Intent intent = new Intent(mWXSDKInstance.getContext(), WeexActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("url", uri.toString());
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    @JSMethod(uiThread = true)
    public void backToNative(){
        // The call acts only when the module runs inside a WeexActivity; in any other context it
        // does nothing.
        if(mWXSDKInstance.getContext() instanceof WeexActivity){
            WeexActivity act = (WeexActivity) mWXSDKInstance.getContext();
            act.superOnBackPressed();
        }
    }

    @JSMethod(uiThread = true)
    public void openKF(){
        Intent intent = new Intent(mWXSDKInstance.getContext(), WebViewActivity.class);
        intent.putExtra("title",mWXSDKInstance.getContext().getResources().getString(R.string.prompt_setting_service));
        intent.putExtra("url","http://LOOYU_ACCOUNT.looyu.com/chat/chat/p.do?_server=0&c=LOOYU_C_ID&f=LOOYU_F_ID&g=LOOYU_G_ID&renfer=app");
        mWXSDKInstance.getContext().startActivity(intent);
    }
}

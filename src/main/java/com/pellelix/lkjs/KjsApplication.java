/*
 * Sets up process-wide state once at start: a WeChat API handle registered under WX_APPID, and the
 * Weex engine with the custom "event" module and the "richtext", "seekbar" and "waterfall"
 * components. Other classes reach this object through the static getInstance. They read the
 * signed-in user through getters that open the preferences again on every call, so a value
 * committed by saveLoginUser shows on the next call with no cache to refresh here.
 */
package com.pellelix.lkjs;

import android.app.Application;
import android.content.SharedPreferences;

import com.pellelix.lkjs.weex.component.WXRichText;
import com.pellelix.lkjs.weex.component.WXRichTextDomObject;
import com.pellelix.lkjs.weex.component.WXSeekBar;
import com.pellelix.lkjs.weex.component.WXWaterfall;
import com.pellelix.lkjs.weex.module.WXEventModule;
import com.taobao.weex.WXSDKEngine;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The logged-in user is kept in the "user" SharedPreferences (written by LoginActivity.saveLoginUser).
 */
public class KjsApplication extends Application {

    public static final String WX_APPID = "wx_kjs_app_id";
    public static final String PREFS_USER = "user";

    /**
     * Assigned in onCreate, so getInstance returns null until the Application's onCreate has run.
     */
    private static KjsApplication sInstance;
    private IWXAPI mWXApi;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mWXApi = WXAPIFactory.createWXAPI(this, WX_APPID, true);
        // Registered before any screen can call getWXApi; LoginActivity sends its SendAuth request
        // through this same handle.
        mWXApi.registerApp(WX_APPID);

        WXSDKEngine.initialize(this);
        WXSDKEngine.registerModule("event", WXEventModule.class);
        WXSDKEngine.registerComponent("richtext", WXRichText.class);
        // The same "richtext" name is registered as both a component and a DOM object so the
        // engine pairs the two classes.
        WXSDKEngine.registerDomObject("richtext", WXRichTextDomObject.class);
        WXSDKEngine.registerComponent("seekbar", WXSeekBar.class);
        WXSDKEngine.registerComponent("waterfall", WXWaterfall.class);
    }

    public static KjsApplication getInstance() {
        return sInstance;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    private SharedPreferences getUserPrefs() {
        return getSharedPreferences(PREFS_USER, MODE_PRIVATE);
    }

    /**
     * -1 when nobody is logged in.
     */
    public int getUserId() {
        return getUserPrefs().getInt("user_id", -1);
    }

    public String getUserName() {
        return getUserPrefs().getString("username", "");
    }

    public String getHeadimgurl() {
        return getUserPrefs().getString("headimgurl", "");
    }

    public String getPhonenum() {
        return getUserPrefs().getString("phonenum", "");
    }

    public boolean isLogined() {
        // A stored user_id of -1, whether absent or saved as -1, reads as logged out; any other
        // value, including 0, reads as logged in.
        return getUserId() != -1;
    }
}

/*
 * Hosts one Weex page. onCreate renders the JavaScript bundle named by the "url" extra, or
 * MOCK_EXAM_URL when that is empty, with a WXSDKInstance that reports back to this activity as its
 * render listener. The view the instance creates is added to the container layout in
 * onViewCreated. Resume, pause, stop and destroy are each forwarded to the instance after the
 * framework's own step, and resume and pause also go to MobclickAgent.
 */
package com.pellelix.lkjs.weex;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.umeng.analytics.MobclickAgent;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.api.ApiService;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders the Weex page of the "url" extra; without one, the mock exam page.
 */
public class WeexActivity extends Activity implements IWXRenderListener {
    private static final String TAG = WeexActivity.class.getSimpleName();
    /**
     * Built from ApiService.HOST, so it follows whatever host the API is pointed at.
     */
    public static final String MOCK_EXAM_URL = ApiService.HOST + "/weex/mock_exam.js";

    private WXSDKInstance mWXSDKInstance;
    private ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weex);
        mContainer = (ViewGroup) findViewById(R.id.container);

        String url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, and both fall
        // back to the mock exam page.
        if (TextUtils.isEmpty(url)) {
            url = MOCK_EXAM_URL;
        }

        mWXSDKInstance = new WXSDKInstance(this);
        // The listener is registered before rendering starts, so onViewCreated below receives the
        // page's view.
        mWXSDKInstance.registerRenderListener(this);
        Map<String, Object> options = new HashMap<>();
        // The same URL is also passed to the page as its bundleUrl option, and TAG names this
        // render.
        options.put("bundleUrl", url);
        mWXSDKInstance.renderByUrl(TAG, url, options, null, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The rendered Weex view reaches the screen only here, as a child of the container.
        mContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Render errors are only logged: no message is shown to the user and no retry is made.
        Log.e(TAG, "onException: " + errCode + " " + msg);
    }

    /**
     * The plain back, for WXEventModule.backToNative.
     */
    public void superOnBackPressed() {
        // Calls Activity's default onBackPressed directly, since this class does not override it.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The Weex instance is told of each lifecycle step after the activity's own handling of
        // it.
        mWXSDKInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mWXSDKInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWXSDKInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWXSDKInstance.onActivityDestroy();
    }
}

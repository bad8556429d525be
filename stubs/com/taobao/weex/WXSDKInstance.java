/*
 * Stand-in for Weex's WXSDKInstance (not the real engine). There is no JS engine to run a page:
 * renderByUrl hands the render listener a plain TextView showing the page's url (onViewCreated,
 * then onRenderSuccess). The activity lifecycle calls have nothing to do.
 */
package com.taobao.weex;

import android.content.Context;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {

    private Context mContext;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        mBundleUrl = url;
        if (mRenderListener == null) {
            return;
        }
        TextView view = new TextView(mContext);
        view.setText(url);
        mRenderListener.onViewCreated(this, view);
        mRenderListener.onRenderSuccess(this, 0, 0);
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        mRenderListener = null;
    }
}

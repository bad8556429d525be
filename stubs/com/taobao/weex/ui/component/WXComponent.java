/*
 * Stand-in for Weex's WXComponent: a page element shown by a native view (not the real engine).
 * No renderer creates components here; createView makes the host view from the instance's context.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public abstract class WXComponent<T extends View> {

    private WXSDKInstance mInstance;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(@NonNull Context context);

    public void createView() {
        mHost = initComponentHostView(mInstance.getContext());
    }

    /**
     * Null until createView.
     */
    public T getHostView() {
        return mHost;
    }
}

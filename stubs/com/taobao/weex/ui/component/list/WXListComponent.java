/*
 * Stand-in for Weex's WXListComponent: the list element, shown by a ScrollView (not the real engine).
 */
package com.taobao.weex.ui.component.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ScrollView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

public class WXListComponent extends WXVContainer<ScrollView> {

    public WXListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent);
    }

    @Override
    protected ScrollView initComponentHostView(@NonNull Context context) {
        return new ScrollView(context);
    }
}

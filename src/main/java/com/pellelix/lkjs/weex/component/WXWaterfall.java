/*
 * List component subclass that adds one script-callable method, scrollToTop, which runs on the UI
 * thread and resets the host view's vertical scroll offset to 0.
 */
package com.pellelix.lkjs.weex.component;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;

public class WXWaterfall extends WXListComponent {
    public WXWaterfall(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @JSMethod(uiThread = true)
    public void scrollToTop() {
        getHostView().setScrollY(0);
    }
}

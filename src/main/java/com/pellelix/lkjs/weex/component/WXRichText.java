/*
 * Text component that adds nothing to the base text component; the constructor passes the
 * instance, DOM node and parent straight up.
 */
package com.pellelix.lkjs.weex.component;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXText;
import com.taobao.weex.ui.component.WXVContainer;

public class WXRichText extends WXText {
    public WXRichText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }
}

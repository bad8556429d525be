/*
 * Stand-in for Weex's WXModule: base of a module whose @JSMethods pages call (not the real engine).
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    /** The instance whose page calls the module. */
    public WXSDKInstance mWXSDKInstance;
}

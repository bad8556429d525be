/*
 * Stand-in for Weex's WXRenderStrategy (not the real engine); the stand-in renderer ignores it.
 */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}

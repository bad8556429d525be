/*
 * Stand-in for Weex's WXDomObject: a page element's layout node (not the real engine; it holds nothing).
 */
package com.taobao.weex.dom;

public class WXDomObject {
}

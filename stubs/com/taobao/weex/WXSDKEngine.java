/*
 * Stand-in for Weex's WXSDKEngine (not the real engine). There is no JS engine here: it only
 * records what the app registers, readable through the static getters.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Registrations only land in static maps (a repeated name replaces the earlier) and always return
 * true; initialize does nothing, unlike Weex, which starts its engine.
 */
public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static final Map<String, Class<? extends WXDomObject>> sDomObjects = new HashMap<>();

    private WXSDKEngine() {
    }

    public static void initialize(Application application) {
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) {
        sComponents.put(type, clazz);
        return true;
    }

    public static boolean registerDomObject(String type, Class<? extends WXDomObject> clazz) {
        sDomObjects.put(type, clazz);
        return true;
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return sModules;
    }

    public static Map<String, Class<? extends WXComponent>> getComponents() {
        return sComponents;
    }

    public static Map<String, Class<? extends WXDomObject>> getDomObjects() {
        return sDomObjects;
    }
}

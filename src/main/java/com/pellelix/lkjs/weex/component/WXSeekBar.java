/*
 * Exposes a display-only SeekBar to Weex pages. Scripts set its maximum through the maximumValue
 * prop and its progress through the value prop, while touches on the bar itself are ignored.
 */
package com.pellelix.lkjs.weex.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class WXSeekBar extends WXComponent<SeekBar> {
    public WXSeekBar(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected SeekBar initComponentHostView(@NonNull Context context) {
        SeekBar seekBar = new SeekBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Returning false drops every touch, so the user cannot drag the thumb and only
                // the value prop moves it.
                return false;
            }
        };
        seekBar.setPadding(20, 0, 20, 0);
        return seekBar;
    }

    @WXComponentProp(name = "maximumValue")
    public void setMaxValue(Integer maxVal) {
        getHostView().setMax(maxVal);
    }

    /**
     * SeekBar clamps progress to the max in effect at that moment, so a value above that max is
     * cut down to it.
     */
    @WXComponentProp(name = "value")
    public void setValue(int val) {
        getHostView().setProgress(val);
    }
}

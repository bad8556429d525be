/*
 * Stand-in for Weex's WXTextDomObject: the node of a text element (not the real engine). It keeps
 * no text style, so updateSpannable adds no spans.
 */
package com.taobao.weex.dom;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

public class WXTextDomObject extends WXDomObject {

    @NonNull
    protected Spanned createSpanned(String text) {
        SpannableString spannable = new SpannableString(text);
        updateSpannable(spannable, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    protected void updateSpannable(Spannable spannable, int spanFlag) {
    }
}

/*
 * Text DOM node that parses its text as HTML into styled spans, lays them out centred horizontally
 * and vertically, and never returns null.
 */
package com.pellelix.lkjs.weex.component;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;

import com.taobao.weex.dom.WXTextDomObject;

public class WXRichTextDomObject extends WXTextDomObject {

    @Override
    @NonNull
    protected Spanned createSpanned(String html) {
        Spannable spannable;
        // Null or empty input skips parsing and yields an empty SpannableString, which keeps the
        // @NonNull contract.
        if (!TextUtils.isEmpty(html)) {
            spannable = (Spannable) Html.fromHtml(html);
            updateSpannable(spannable, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            spannable = new SpannableString("");
        }
        return spannable;
    }
}

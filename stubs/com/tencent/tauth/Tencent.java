/*
 * Stand-in for the QQ SDK's Tencent (not the real SDK). There is no QQ on this host, so a share
 * is not sent: the listener gets onError with the message "没有安装QQ，无法分享", which the app
 * shows to the user; onComplete is never called.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "没有安装QQ，无法分享", null));
    }
}

/*
 * Follows a WeChat login from end to end. LoginActivity's WeChat button sends a SendAuth request
 * with state "kjs_wx_login". The test then builds WXEntryActivity from an answer intent carrying
 * an auth code. It checks that the application is logged in under a name derived from the code and
 * that MainActivity opens on the home tab with no login screen.
 */
package com.pellelix.lkjs.wxapi;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.login.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void weChatsAnswerLogsInAndOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wx_login).performClick();
        SendAuth.Req req = (SendAuth.Req) ((WXAPIStandIn) KjsApplication.getInstance().getWXApi()).getLastReq();
        assertEquals("kjs_wx_login", req.state);

        // what WeChat sends back: a sign-in answer carrying the code
        String code = "wx" + System.nanoTime();
        Intent answer = new Intent(login, WXEntryActivity.class)
                .putExtra(WXAPIStandIn.EXTRA_COMMAND_TYPE, 1)
                .putExtra(WXAPIStandIn.EXTRA_AUTH_CODE, code);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry screen finishes only after the login call has returned, so the test polls
        // isFinishing.
        TestServer.waitFor(entry::isFinishing);
        KjsApplication app = KjsApplication.getInstance();
        assertTrue(app.isLogined());
        // The expected name is a fixed prefix followed by the code's last four characters.
        assertEquals("微信用户" + code.substring(code.length() - 4), app.getUserName());

        Intent home = shadowOf(entry).getNextStartedActivity();
        assertEquals("home", home.getStringExtra("selected"));
        // The "selected" extra set to "home" makes MainActivity open on its home tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals("home", ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertNull(shadowOf(main).getNextStartedActivity());   // logged in: no login screen
    }
}

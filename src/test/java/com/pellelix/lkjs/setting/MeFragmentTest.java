/*
 * Drives the Me tab of MainActivity under Robolectric for a user that TestServer logs in fresh
 * before each test. Each row click is checked by the class of the activity it asks to start. The
 * recommend dialog's three buttons are checked through the WeChat requests that WXAPIStandIn
 * returns from getLastReq and through the toast the QQ button leaves. A name saved in InfoActivity
 * is then checked in the application, on the server and, after a pause and resume, in the tab.
 */
package com.pellelix.lkjs.setting;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private ResultUser user;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The login must come before the activity is built, since the test expects the tab to show
        // this user's name right after setup.
        user = TestServer.loginNewUser();
        // The "selected" extra set to "me" opens MainActivity on the Me tab, so the row ids
        // clicked below are found in its views.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("selected", "me")).setup();
        main = controller.get();
    }

    /**
     * Clicks the view and returns the class named by the intent it started. getNextStartedActivity
     * also takes that intent off Robolectric's queue, so each call in a row sees only its own
     * click.
     */
    private Class<?> opens(int id) throws Exception {
        main.findViewById(id).performClick();
        return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreensAndRecommendGoesThroughTheStandIns() throws Exception {
        assertEquals(user.username, ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals(InfoActivity.class, opens(R.id.icon));
        assertEquals(InfoActivity.class, opens(R.id.editInfo));
        assertEquals(CartActivity.class, opens(R.id.cart));
        assertEquals(OrderActivity.class, opens(R.id.order));
        assertEquals(FavorActivity.class, opens(R.id.save));
        assertEquals(HistoryActivity.class, opens(R.id.history));
        assertEquals(WebViewActivity.class, opens(R.id.customer_service));
        assertEquals(SettingActivity.class, opens(R.id.setting));

        // The test expects the application's WeChat API to be a WXAPIStandIn, whose getLastReq
        // returns the request the share button sent.
        WXAPIStandIn wx = (WXAPIStandIn) KjsApplication.getInstance().getWXApi();
        int[] buttons = {R.id.recom_wx, R.id.recom_wx_circle, R.id.recom_qq};
        // The recommend dialog is reopened on every pass because a button click closes it. Passes
        // 0 and 1, the chat and circle buttons, expect the request's scene to equal the index.
        // Pass 2, the QQ button, is checked only by the toast after the loop.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.recomm).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            if (i < 2) {
                assertEquals(i, ((SendMessageToWX.Req) wx.getLastReq()).scene);
            }
        }
        // The QQ click is the last one made, so its toast, reporting that QQ is missing, is the
        // latest.
        assertEquals("没有安装QQ，无法分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoSavesTheNewNameAndTheMeTabShowsIt() throws Exception {
        main.findViewById(R.id.user_name).performClick();
        // The started intent is handed to the new InfoActivity so that it gets the same extras the
        // Me tab put on it.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(user.phonenum, ((TextView) info.findViewById(R.id.phone)).getText().toString());
        EditText name = (EditText) info.findViewById(R.id.user_name);
        assertEquals(user.username, name.getText().toString());

        name.setText("李老师");
        info.findViewById(R.id.save).performClick();
        // Saving goes through the server asynchronously, so the test polls for the success toast
        // before it reads any result.
        TestServer.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("李老师", KjsApplication.getInstance().getUserName());
        // Logging in again reads the name back from the server, which shows the save reached it
        // and not only the local copy.
        assertEquals("李老师", TestServer.api().login(user.phonenum, "123456").execute().body().username);

        // Pausing and resuming the activity gives the Me tab its chance to reread the name; the
        // assertion depends on that refresh.
        controller.pause().resume();
        assertEquals("李老师", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }
}

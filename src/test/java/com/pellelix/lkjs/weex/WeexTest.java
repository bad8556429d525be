/*
 * Checks the Weex screens. The mock exam button on the home list starts WeexActivity with
 * MOCK_EXAM_URL, and the event module and custom components are registered with WXSDKEngine under
 * the names pages use. WXEventModule rewrites and opens URLs, opens customer service and goes
 * back, and WXSeekBar's props reach its SeekBar. Modules come from the module helper, which binds
 * each one to a WXSDKInstance of the given activity.
 */
package com.pellelix.lkjs.weex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.setting.WebViewActivity;
import com.pellelix.lkjs.weex.component.WXRichText;
import com.pellelix.lkjs.weex.component.WXRichTextDomObject;
import com.pellelix.lkjs.weex.component.WXSeekBar;
import com.pellelix.lkjs.weex.component.WXWaterfall;
import com.pellelix.lkjs.weex.module.WXEventModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeexTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void mockExamButtonOpensTheMockExamPage() throws Exception {
        TestServer.loginNewUser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.list);
        // The first row exists only once the home data has loaded, so the test polls for its view
        // holder before clicking.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_monikaoshi).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeexActivity.class.getName(), intent.getComponent().getClassName());
        WeexActivity weex = Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
        ViewGroup container = weex.findViewById(R.id.container);
        // The test reads the loaded URL from a TextView that is the container's first child.
        assertEquals(WeexActivity.MOCK_EXAM_URL, ((TextView) container.getChildAt(0)).getText().toString());
        // the module and components the pages use
        assertEquals(WXEventModule.class, WXSDKEngine.getModules().get("event"));
        assertEquals(WXRichText.class, WXSDKEngine.getComponents().get("richtext"));
        assertEquals(WXRichTextDomObject.class, WXSDKEngine.getDomObjects().get("richtext"));
        assertEquals(WXSeekBar.class, WXSDKEngine.getComponents().get("seekbar"));
        assertEquals(WXWaterfall.class, WXSDKEngine.getComponents().get("waterfall"));
    }

    @Test
    public void eventModuleOpensUrlsGoesBackAndOpensService() {
        WeexActivity weex = Robolectric.buildActivity(WeexActivity.class).setup().get();
        WXEventModule module = module(weex);
        // Each pair holds a URL and the URL extra expected from it, where null means unchanged.
        // "//exam.example/a.js" gains "http:", while https, http and file URLs pass through as
        // given.
        String[][] urls = {{"//exam.example/a.js", "http://exam.example/a.js"}, {"https://exam.example/b.js", null},
                {"http://exam.example/c.js", null}, {"file:///sdcard/d.js", null}};
        for (String[] url : urls) {
            module.openURL(url[0]);
            Intent next = shadowOf(weex).getNextStartedActivity();
            assertEquals(WeexActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(url[1] == null ? url[0] : url[1], next.getStringExtra("url"));
        }
        // An empty URL starts no screen.
        module.openURL("");
        assertNull(shadowOf(weex).getNextStartedActivity());

        module.openKF();
        Intent kf = shadowOf(weex).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), kf.getComponent().getClassName());
        assertEquals("客服", kf.getStringExtra("title"));

        // A module bound to a WebViewActivity leaves that activity running on backToNative, while
        // the one bound to the WeexActivity finishes it.
        Activity other = Robolectric.buildActivity(WebViewActivity.class, kf).setup().get();
        module(other).backToNative();
        assertFalse(other.isFinishing());
        module.backToNative();
        assertTrue(weex.isFinishing());
    }

    @Test
    public void seekBarPropsReachItsSeekBar() {
        Activity activity = Robolectric.buildActivity(WeexActivity.class).setup().get();
        // createView has to run before the setters, since the setters act on the host SeekBar it
        // creates.
        WXSeekBar component = new WXSeekBar(new WXSDKInstance(activity), null, null);
        component.createView();
        component.setMaxValue(50);
        component.setValue(20);
        SeekBar seekBar = component.getHostView();
        assertEquals(50, seekBar.getMax());
        assertEquals(20, seekBar.getProgress());
    }

    /**
     * The instance field is set directly, and the module acts on that instance's activity.
     */
    private static WXEventModule module(Activity activity) {
        WXEventModule module = new WXEventModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        return module;
    }
}

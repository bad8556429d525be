package com.pellelix.lkjs.scratch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ApiService;
import com.pellelix.lkjs.home.CourseDetailActivity;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.model.PlayHistory;
import com.pellelix.lkjs.model.Section;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.PlayHistorySQLiteHelper;
import com.pellelix.lkjs.setting.AliPay;
import com.pellelix.lkjs.setting.OrderActivity;
import com.pellelix.lkjs.setting.OrderConfirmActivity;
import com.pellelix.lkjs.setting.PaySuccessActivity;
import com.pellelix.lkjs.setting.WxPay;
import com.pellelix.lkjs.weex.WeexActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchHelperSmokeTest {
    static { TestServer.start(); }

    Context ctx;

    @Before
    public void setUp() {
        ctx = KjsApplication.getInstance();
        ctx.getSharedPreferences("user", 0).edit().putInt("user_id", 1).commit();
    }

    Course course1() {
        return new Gson().fromJson("{\"id\":1,\"level\":\"zhongxue\",\"name\":\"中学教育知识与能力\",\"cover\":\"/static/course/1.png\",\"image\":\"/x.png\",\"price\":198.0,\"discount_price\":168.0,\"buytimes\":1,\"summary\":\"s\",\"description\":\"d\",\"teacher\":\"t\",\"rank\":2,\"book_id\":1}", Course.class);
    }

    @Test
    public void courseDetail() {
        Intent i = new Intent(ctx, CourseDetailActivity.class);
        i.putExtra("course", course1());
        ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class, i).setup();
        final CourseDetailActivity a = c.get();
        assertEquals("中学教育知识与能力", ((TextView) a.findViewById(R.id.title)).getText().toString());
        TestServer.waitFor(() -> a.findViewById(R.id.buy_bar).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.add_to_cart).performClick();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        Section s = new Section(); s.setId(5); s.setCourse_id(1); s.setLow_url("/static/video/5.mp4");
        a.prepareToPlay(s);
        List<PlayHistory> h = new PlayHistorySQLiteHelper(ctx).queryAll();
        assertEquals(1, h.size());
        assertEquals(5, h.get(0).getSection_id());
        assertTrue(h.get(0).getUpdate_time() > 1600000000);
        c.pause();
        assertEquals(1, new PlayHistorySQLiteHelper(ctx).queryAll().size());
        a.findViewById(R.id.settle).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("course", next.getStringExtra("from"));
        ArrayList<Parcelable> g = next.getParcelableArrayListExtra("goods");
        assertEquals(1, ((Course) g.get(0)).getNumber());
        System.out.println("SCRATCH sections fragment ok");
    }

    @Test
    public void orderConfirm() throws Exception {
        CartSQLiteHelper cart = new CartSQLiteHelper(ctx);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("user_id", 1); v.put("typeid", 1); v.put("type", "course"); v.put("buycount", 2);
        cart.insert(v);
        assertEquals(1, cart.query(new String[]{"1"}).size());
        Course c1 = course1(); c1.setNumber(2);
        ArrayList<Parcelable> goods = new ArrayList<>(); goods.add(c1);
        Intent i = new Intent(ctx, OrderConfirmActivity.class);
        i.putParcelableArrayListExtra("goods", goods); i.putExtra("from", "cart");
        final OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
        assertEquals("￥336.00", ((TextView) a.findViewById(R.id.total)).getText().toString());
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.address_layout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals("order", pick.getStringExtra("from"));
        ApiService s = new Retrofit.Builder().baseUrl(ApiService.API_HOST).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        assertTrue(s.newAddress(1, "李四", "13900000000", "110108", "中关村1号").execute().body().successed());
        final OrderConfirmActivity b = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
        TestServer.waitFor(() -> b.findViewById(R.id.address).getVisibility() == View.VISIBLE);
        System.out.println("SCRATCH addr " + ((TextView) b.findViewById(R.id.detail_address)).getText());
        b.findViewById(R.id.submit).performClick();
        TestServer.waitFor(() -> b.isFinishing());
        Intent next = shadowOf(b).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, cart.query(new String[]{"1"}).size());
        String orderno = s.myorders(1).execute().body().orders.get(0).getOrderno();

        final Message[] got = new Message[1];
        Handler h = new Handler(Looper.getMainLooper()) { public void handleMessage(Message m) { got[0] = Message.obtain(m); } };
        AliPay.pay(b, h, 1, orderno);
        TestServer.waitFor(() -> got[0] != null);
        assertEquals(10001, got[0].what);
        System.out.println("SCRATCH alipay " + got[0].obj);

        new WxPay(b).wxPay(1, orderno);
        final WXAPIStandIn api = (WXAPIStandIn) KjsApplication.getInstance().getWXApi();
        TestServer.waitFor(() -> api.getLastReq() != null);
        PayReq req = (PayReq) api.getLastReq();
        assertEquals("wxkjsapistub", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertNotNull(req.sign);
        new WxPay(b).wxPay(1, "nope");
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("支付失败，"));
        System.out.println("SCRATCH " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paySuccessAndWeex() {
        PaySuccessActivity p = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        p.findViewById(R.id.to_home).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("selected"));
        assertTrue(p.isFinishing());

        ActivityController<WeexActivity> c = Robolectric.buildActivity(WeexActivity.class).setup();
        ViewGroup cont = (ViewGroup) c.get().findViewById(R.id.container);
        assertEquals(ApiService.HOST + "/weex/mock_exam.js", ((TextView) cont.getChildAt(0)).getText().toString());
        c.get().superOnBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}

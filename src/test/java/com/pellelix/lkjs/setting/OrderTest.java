/*
 * Runs the order flow end to end against TestServer. Books are opened from the list, put in the
 * cart or bought at once, confirmed with an address, submitted, listed in OrderActivity, and then
 * cancelled or paid through WeChat or Alipay. Screens are chained by taking each activity's next
 * started intent and building the target activity from it, after checking the target's class.
 * Server answers arrive asynchronously, so every step polls with TestServer.waitFor for a visible
 * result. ServerErrors and PaidOrders change the server's answers or records for the failure and
 * paid cases.
 */
package com.pellelix.lkjs.setting;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellelix.lkjs.KjsApplication;
import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.book.BookDetailActivity;
import com.pellelix.lkjs.model.Cart;
import com.pellelix.lkjs.model.Order;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;
import com.pellelix.lkjs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import kjsapi.PaidOrders;
import kjsapi.ServerErrors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private ResultUser user;
    private Application app;

    @Before
    public void setUp() throws Exception {
        user = TestServer.loginNewUser();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Creates an address on the server and returns its id, read back through getDefaultAddress;
     * this relies on the new address being the user's default. Order calls and the confirm screen
     * use that id.
     */
    private int addAddress() throws Exception {
        TestServer.api().newAddress(user.user_id, "王老师", "13800000001", "110108", "中关村1号").execute();
        return TestServer.api().getDefaultAddress(user.user_id).execute().body().address.getId();
    }

    /**
     * Builds the activity that `from` last asked to start. start compares class names first, so a
     * wrong screen fails here with both names instead of as a cast error later.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(shadowOf(from).getNextStartedActivity(), cls);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Searches the view tree depth first for the first listView1 ListView that already holds rows.
     * Empty lists are skipped, so the search returns null until the book sync has filled the list.
     */
    private static ListView bookList(View view) {
        if (view instanceof ListView && view.getId() == R.id.listView1 && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        // The instanceof check sits in the loop condition, so a leaf view runs the loop zero times
        // and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = bookList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The 教材 tab's 中学 list, once synced: position 0 is book 1 (￥46.40), 1 is book 2 (￥36.00). */
    private static BookDetailActivity openBook(MainActivity main, int position) {
        final View root = main.getWindow().getDecorView();
        // Waits for the sync to fill the list before clicking; the same position is passed as the
        // row's id.
        TestServer.waitFor(() -> bookList(root) != null);
        bookList(root).performItemClick(null, position, position);
        return follow(main, BookDetailActivity.class);
    }

    private static MainActivity startOnBooks() {
        // Index 1 is the tab openBook reads from. executePendingTransactions attaches that tab's
        // fragment at once, so its views exist when bookList searches the window.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    private static OrderConfirmActivity buyNow() {
        // Opens book 1 and presses settle on its detail screen, skipping the cart, and returns the
        // confirm screen that starts.
        BookDetailActivity detail = openBook(startOnBooks(), 0);
        detail.findViewById(R.id.settle).performClick();
        return follow(detail, OrderConfirmActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter holds exactly `groups` orders, one group per order. Waiting for 0 is
     * how the tests see a cancel or a paid order leave the list.
     */
    private static ExpandableListView ordersList(OrderActivity orders, int groups) {
        ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == groups);
        return list;
    }

    /** An unpaid order of book 1 made on the server, listed in a new OrderActivity; the pay dialog's choice is made. */
    private OrderActivity payWith(int choice) throws Exception {
        int addrid = addAddress();
        // The item map holds key "book_1" with value "1", the form newOrder takes for one copy of
        // book 1.
        TestServer.api().newOrder(user.user_id, Collections.singletonMap("book_1", "1"), addrid).execute();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ordersList(orders, 1);
        // The pay button opens a dialog listing payment methods; the tests pass 0 for WeChat and 1
        // for Alipay.
        orders.findViewById(R.id.pay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        return orders;
    }

    @Test
    public void cartOrderWaitsUnpaidAndLeavesTheCart() throws Exception {
        addAddress();
        MainActivity main = startOnBooks();
        // Book 1 goes into the cart twice and book 2 once, so the cart ends with a book row that
        // must be left out of the order.
        BookDetailActivity book1 = openBook(main, 0);
        book1.findViewById(R.id.add_to_cart).performClick();
        book1.findViewById(R.id.add_to_cart).performClick();
        openBook(main, 1).findViewById(R.id.add_to_cart).performClick();
        // course 1 (￥168.00) as its detail screen puts it in the cart
        TestServer.waitFor(() -> new CourseSQLiteHelper(app).query(1) != null);
        // The course row is written straight into the cart table for this user with a count of 1.
        // It needs the course to be in the course table first, which the wait above ensures.
        ContentValues course = new ContentValues();
        course.put("user_id", user.user_id);
        course.put("typeid", 1);
        course.put("type", "course");
        course.put("buycount", 1);
        new CartSQLiteHelper(app).insert(course);

        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView rows = (ListView) cart.findViewById(R.id.listView1);
        // populateItems makes the ListView create its row views, so getChildAt(i) below returns
        // real rows to click.
        shadowOf(rows).populateItems();
        // Every row except book 2 is ticked. That selects book 1 twice at ￥46.40 and course 1 at
        // ￥168.00: 2 × 46.40 + 168.00 = 260.80, the total the confirm screen must show.
        for (int i = 0; i < rows.getCount(); i++) {
            Cart row = (Cart) rows.getItemAtPosition(i);
            if (!("book".equals(row.getType()) && row.getType_id() == 2)) {
                rows.getChildAt(i).findViewById(R.id.checkBox).performClick();
            }
        }
        cart.findViewById(R.id.settle).performClick();
        OrderConfirmActivity confirm = follow(cart, OrderConfirmActivity.class);
        assertEquals("￥260.80", text(confirm, R.id.total));
        // The address block becomes visible only once the default address has loaded from the
        // server.
        TestServer.waitFor(() -> confirm.findViewById(R.id.address).getVisibility() == View.VISIBLE);
        assertEquals("收货地址:北京市北京市市辖区海淀区 中关村1号", text(confirm, R.id.detail_address));

        confirm.findViewById(R.id.submit).performClick();
        // peek leaves the intent queued for follow below; the wait ends once the submit has
        // started the next screen.
        TestServer.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        // Only the unticked book 2 is left in this user's cart, so ordered rows are removed when
        // the order is submitted.
        List<Cart> left = new CartSQLiteHelper(app).query(new String[]{String.valueOf(user.user_id)});
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getType_id());

        OrderActivity orders = follow(confirm, OrderActivity.class);
        ExpandableListView list = ordersList(orders, 1);
        StringBuilder items = new StringBuilder();
        // Positions 1 and 2 are read as the order's two item rows, after the group row at 0. The
        // contains checks make the order of the items irrelevant.
        for (int i = 1; i <= 2; i++) {
            View item = list.getChildAt(i);
            items.append(((TextView) item.findViewById(R.id.name)).getText())
                    .append(((TextView) item.findViewById(R.id.number)).getText()).append(";");
        }
        assertTrue(items.toString(), items.toString().contains("[教材]中学教育知识与能力（教材）×2;")
                && items.toString().contains("[课程]中学教育知识与能力×1;"));
        // Three pieces in all: two copies of book 1 and one course.
        assertEquals("共有3件", text(orders, R.id.count_all));
        assertEquals("￥260.80", text(orders, R.id.total_price));
    }

    @Test
    public void buyNowOrderCanBeCancelled() throws Exception {
        addAddress();
        OrderConfirmActivity confirm = buyNow();
        // One copy of book 1 alone gives ￥46.40.
        assertEquals("￥46.40", text(confirm, R.id.total));
        TestServer.waitFor(() -> confirm.findViewById(R.id.address).getVisibility() == View.VISIBLE);
        confirm.findViewById(R.id.submit).performClick();
        TestServer.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        OrderActivity orders = follow(confirm, OrderActivity.class);
        ordersList(orders, 1);
        orders.findViewById(R.id.cancel_order).performClick();
        ordersList(orders, 0);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.api().myorders(user.user_id).execute().body().orders.isEmpty());
    }

    @Test
    public void ordersAnsweredWithNoBodyShowAToast() {
        // While the step runs, order/myorders answers 500 with no body. The wait has to stay
        // inside the step because the error context is removed when the step returns.
        ServerErrors.during(TestServer.start(), "order/myorders", () -> {
            Robolectric.buildActivity(OrderActivity.class).setup();
            TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals("查询订单失败, 请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAnsweredWithNoBodyKeepsTheOrder() throws Exception {
        TestServer.api().newOrder(user.user_id, Collections.singletonMap("book_1", "1"), addAddress()).execute();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ordersList(orders, 1);
        ServerErrors.during(TestServer.start(), "order/cancelorder", () -> {
            orders.findViewById(R.id.cancel_order).performClick();
            TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals("取消订单失败, 请重试", ShadowToast.getTextOfLatestToast());
        // After the failed cancel the list still holds its one order.
        ordersList(orders, 1);
    }

    @Test
    public void weChatPayUnpaidFailsAndPaidOpensPaySuccess() throws Exception {
        payWith(0);
        // The WeChat pay request ends in an activity started from the application context, so the
        // application's queue is polled rather than the activity's.
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PayReq req = (PayReq) ((WXAPIStandIn) KjsApplication.getInstance().getWXApi()).getLastReq();
        Order order = TestServer.api().myorders(user.user_id).execute().body().orders.get(0);
        // The request's prepayId is "wx" followed by the server's order number, which ties the
        // request to that order.
        assertEquals("wx" + order.getOrderno(), req.prepayId);

        // WeChat's answer: the stand-in's unpaid one, then a paid one
        WXPayEntryActivity unpaid = start(shadowOf(app).getNextStartedActivity(), WXPayEntryActivity.class);
        // The unpaid answer leaves a failure toast and finishes the entry screen without starting
        // any screen.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing());
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        Intent paid = new Intent(app, WXPayEntryActivity.class);
        // These extras make up the paid answer, with an error code of 0; from it the entry screen
        // starts PaySuccessActivity.
        paid.putExtra(WXAPIStandIn.EXTRA_COMMAND_TYPE, 5);
        paid.putExtra(WXAPIStandIn.EXTRA_ERR_CODE, 0);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup().get();
        follow(entry, PaySuccessActivity.class);
    }

    @Test
    public void aliPayUnpaidFailsAndPaidOpensPaySuccess() throws Exception {
        OrderActivity orders = payWith(1);
        // The Alipay choice first yields a failure toast and starts no screen.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(orders).getNextStartedActivity());

        // Alipay's paid answer, and the server's record of it
        String orderno = TestServer.api().myorders(user.user_id).execute().body().orders.get(0).getOrderno();
        // The order is marked paid on the server before the answer is delivered, so the screens
        // that follow read it as paid.
        PaidOrders.markPaid(TestServer.start(), orderno);
        // The private handler mHandler is reached by reflection so that a paid Alipay result can
        // be posted to it directly. resultStatus "9000" is the value this test treats as paid.
        Field field = OrderActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Message msg = Message.obtain(null, AliPay.SDK_PAY_FLAG, Collections.singletonMap("resultStatus", "9000"));
        ((Handler) field.get(orders)).sendMessage(msg);
        // Idling the main looper runs the queued message before the test looks for the started
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PaySuccessActivity success = follow(orders, PaySuccessActivity.class);

        success.findViewById(R.id.to_orders).performClick();
        OrderActivity again = follow(success, OrderActivity.class);
        // On the first tab the paid order no longer appears. After switching to tab 1, the same
        // list view shows it, and its first row carries the order number.
        ExpandableListView list = ordersList(again, 0);
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ordersList(again, 1);
        assertEquals("订单号:" + orderno, ((TextView) list.getChildAt(0).findViewById(R.id.orderno)).getText());
    }

    @Test
    public void orderNeedsAnAddressAndShowsTheServersRefusal() throws Exception {
        // No address has been added yet, so submit is refused locally with a toast and no screen
        // starts.
        OrderConfirmActivity confirm = buyNow();
        confirm.findViewById(R.id.submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // picked in AddressActivity
        int addrid = addAddress();
        confirm.findViewById(R.id.address_layout).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        // The "from" extra set to "order" marks AddressActivity as a picker; clicking a row
        // finishes it with a result.
        assertEquals("order", pick.getStringExtra("from"));
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getCount() == 1);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertTrue(addresses.isFinishing());
        // receiveResult hands the picker's result code and intent to the confirm screen under the
        // same request intent.
        shadowOf(confirm).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("王老师", text(confirm, R.id.receiver));

        // the address is gone on the server before the order is sent
        TestServer.api().deleteAddress(user.user_id, addrid).execute();
        // Clearing the toasts lets the wait below see only the answer to this submit.
        ShadowToast.reset();
        confirm.findViewById(R.id.submit).performClick();
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server rejects the deleted address, so the confirm screen shows this toast and
        // starts nothing.
        assertEquals("提交订单失败，请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for the cart list and the cart edit screen. openCart signs in a user, seeds
 * the local cart table with one book and one course, and opens the cart from the me tab. The cart
 * and list fields it sets are used by every later step, so each test calls it first. footer reads
 * the settle button and the total as one string. openEdit opens the edit screen from the cart and
 * waits for both rows. The tests cover checked totals, count limits, deletion, the settle intent,
 * select-all toggling, and clearing checks after a delete.
 */
package com.pellelix.lkjs.setting;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.model.Course;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.CourseSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.pellelix.lkjs.setting.FavorActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {
    private ResultUser user;
    /**
     * Assigned by openCart; null until it runs.
     */
    private ActivityController<CartActivity> cart;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        user = TestServer.loginNewUser();
    }

    /** The cart opened from the me tab, holding book 1 (46.40) ×2 and, newest so listed first, course 1 (168.00) ×1. */
    private void openCart() {
        MainActivity main = FavorActivityTest.meTab();
        CourseSQLiteHelper courses = new CourseSQLiteHelper(main);
        // Cart rows hold only type and id, so the test waits until the local course table answers
        // query(10) before it seeds the cart.
        TestServer.waitFor(() -> courses.query(10) != null);
        CartSQLiteHelper db = new CartSQLiteHelper(main);
        db.insert(row("book", 1, 2));
        db.insert(row("course", 1, 1));
        main.findViewById(R.id.cart).performClick();
        cart = Robolectric.buildActivity(CartActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        list = (ListView) cart.get().findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getChildCount() == 2);
    }

    /**
     * Column values for one cart row of the current user; typeid is the id of the book or course
     * and buycount is the quantity.
     */
    private ContentValues row(String type, int typeid, int count) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.user_id);
        values.put("type", type);
        values.put("typeid", typeid);
        values.put("buycount", count);
        return values;
    }

    /**
     * Joins settle and total with a space, for example "结算(2) ￥260.80".
     */
    private String footer() {
        return text(cart.get().getWindow().getDecorView(), R.id.settle) + " " + text(cart.get().getWindow().getDecorView(), R.id.total);
    }

    private CartEditActivity openEdit() {
        cart.get().findViewById(R.id.edit).performClick();
        CartEditActivity edit = Robolectric.buildActivity(CartEditActivity.class,
                shadowOf(cart.get()).getNextStartedActivity()).setup().get();
        final ListView editList = (ListView) edit.findViewById(R.id.listView1);
        TestServer.waitFor(() -> editList.getChildCount() == 2);
        return edit;
    }

    @Test
    public void checkedTotalEditCountsAndDeleteThenSettle() {
        openCart();
        assertEquals("[课程]中学教育知识与能力", text(list.getChildAt(0), R.id.name));
        assertEquals("×2", text(list.getChildAt(1), R.id.number));
        cart.get().findViewById(R.id.selectAll).performClick();
        // Select all gives 46.40×2 + 168.00 = 260.80 over 2 items.
        assertEquals("结算(2) ￥260.80", footer());

        CartEditActivity edit = openEdit();
        ListView editList = (ListView) edit.findViewById(R.id.listView1);
        String counts = "";
        // Row 0 is the course at count 1. Minus leaves it at 1, two pluses bring it to 3, and
        // minus brings it to 2, hence "×1×2×3×2".
        for (int button : new int[]{R.id.minus, R.id.plus, R.id.plus, R.id.minus}) {
            editList.getChildAt(0).findViewById(button).performClick();
            // Idling the main looper lets the count text refresh before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            counts += text(editList.getChildAt(0), R.id.number);
        }
        assertEquals("×1×2×3×2", counts);
        // Checks and deletes the book row, leaving only the course in the adapter.
        editList.getChildAt(1).findViewById(R.id.checkBox).performClick();
        edit.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(1, editList.getAdapter().getCount());

        cart.pause().resume();
        TestServer.waitFor(() -> list.getChildCount() == 1);
        // After the reload nothing is checked, and the settle label shows no count in brackets at
        // zero.
        assertEquals("结算 ￥0.00", footer());
        cart.get().findViewById(R.id.selectAll).performClick();
        // The course now has count 2: 168.00×2 = 336.00.
        assertEquals("结算(1) ￥336.00", footer());
        cart.get().findViewById(R.id.settle).performClick();
        Intent order = shadowOf(cart.get()).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("cart", order.getStringExtra("from"));
        // The order screen gets the checked goods as Course parcelables that carry id and count,
        // with "from"="cart".
        ArrayList<Parcelable> goods = order.getParcelableArrayListExtra("goods");
        assertEquals(1, goods.size());
        assertEquals("1×2", ((Course) goods.get(0)).getId() + "×" + ((Course) goods.get(0)).getNumber());
    }

    @Test
    public void checkMapSelectAllAndNothingChecked() {
        openCart();
        // Settling with nothing checked only shows a toast and starts no activity.
        cart.get().findViewById(R.id.settle).performClick();
        assertEquals("请先选择商品，再结算", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart.get()).getNextStartedActivity());

        // Checking the book row alone gives 46.40×2 = 92.80.
        list.getChildAt(1).findViewById(R.id.checkBox).performClick();
        assertEquals("结算(1) ￥92.80", footer());
        cart.get().findViewById(R.id.selectAll).performClick();
        assertEquals("结算(2) ￥260.80", footer());
        // A second tap on select all clears every check.
        cart.get().findViewById(R.id.selectAll).performClick();
        assertEquals("结算 ￥0.00", footer());

        // the first row deleted in the edit screen: the row moving up does not inherit its check
        CartEditActivity edit = openEdit();
        final ListView editList = (ListView) edit.findViewById(R.id.listView1);
        editList.getChildAt(0).findViewById(R.id.checkBox).performClick();
        edit.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        TestServer.waitFor(() -> editList.getChildCount() == 1);
        assertFalse(((CheckBox) editList.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        // With nothing left checked, the delete label drops its count.
        assertEquals("删除", ((TextView) edit.findViewById(R.id.delete)).getText().toString());
    }
}

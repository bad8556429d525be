/*
 * Robolectric tests of the book tab and the book detail screen, each against a newly registered
 * user on the local API server. One test goes from the main screen's book tab to the 小学 level
 * page, opens the first book and adds it to the cart twice. It then checks the cart, settle and
 * customer service screens that the detail screen starts. Another switches tabs back and forth and
 * counts the content observers on BOOK_URI. Two more tap the favourite button, checking the
 * server's list, the local favour table and the icon, including when the server answers with
 * errors.
 */
package com.pellelix.lkjs.book;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Cart;
import com.pellelix.lkjs.model.Favor;
import com.pellelix.lkjs.provider.BookProvider;
import com.pellelix.lkjs.provider.CartSQLiteHelper;
import com.pellelix.lkjs.provider.FavorSQLiteHelper;
import com.pellelix.lkjs.setting.CartActivity;
import com.pellelix.lkjs.setting.OrderConfirmActivity;
import com.pellelix.lkjs.setting.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import kjsapi.ServerErrors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /**
     * The user registered for this test; its id keys the cart and favourite rows checked below.
     */
    private ResultUser user;

    @Before
    public void setUp() throws Exception {
        user = TestServer.loginNewUser();
    }

    @Test
    public void levelTabListsBooksAndDetailAddsToCartAndOpensItsScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("book");
        // Runs the tab switch's fragment transaction now so the book fragment can be found by its
        // tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment books = activity.getSupportFragmentManager().findFragmentByTag("book");
        TabHost levels = books.getView().findViewById(android.R.id.tabhost);
        // Tab 1 is the second level; clicking its tab view must move the view pager to page 1.
        levels.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(1, ((ViewPager) books.getView().findViewById(R.id.viewPager)).getCurrentItem());

        // the 小学 page, once the book sync has filled it
        final FragmentManager pages = books.getChildFragmentManager();
        // Level pages are created by the pager's adapter, so the test waits until the 小学 page
        // exists with a view; the book sync and the paging both advance only while waitFor runs
        // the main looper.
        TestServer.waitFor(() -> pages.getFragments() != null && pages.getFragments().stream()
                .anyMatch(f -> "xiaoxue".equals(f.getArguments().getString("level")) && f.getView() != null));
        final ListView list = pages.getFragments().stream().filter(f -> "xiaoxue".equals(f.getArguments().getString("level")))
                .findFirst().get().getView().findViewById(R.id.listView1);
        // The level list holds two books once the book sync's rows have been loaded into it.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("小学教育教学知识与能力（教材）", ((Book) list.getAdapter().getItem(0)).getName());
        // performItemClick goes through the list's item listener, which starts the detail screen;
        // the shadow only records the intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The detail activity is built from the recorded intent, so it receives the same book
        // extra the list sent.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertEquals("小学教育教学知识与能力（教材）", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The discounted price is shown with a currency sign and two decimals.
        assertEquals("￥44.80", ((TextView) detail.findViewById(R.id.discount_price)).getText().toString());

        // Two taps on the same book: one cart row whose number rises to 2, as the assertions below
        // check.
        detail.findViewById(R.id.add_to_cart).performClick();
        detail.findViewById(R.id.add_to_cart).performClick();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // The cart table is read directly, with the user id as the query argument.
        List<Cart> cart = new CartSQLiteHelper(detail).query(new String[]{String.valueOf(user.user_id)});
        assertEquals(1, cart.size());
        // Type, type id and number joined into one string: book 3 with a count of two.
        assertEquals("book 3 x2", cart.get(0).getType() + " " + cart.get(0).getType_id() + " x" + cart.get(0).getNumber());

        detail.findViewById(R.id.cart).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Settle buys just this book: its goods extra holds one entry with number 1, apart from
        // the cart's count of two.
        detail.findViewById(R.id.settle).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        Book good = order.<Book>getParcelableArrayListExtra("goods").get(0);
        assertEquals("3 x1", good.getId() + " x" + good.getNumber());

        detail.findViewById(R.id.customer_service).performClick();
        Intent service = shadowOf(detail).getNextStartedActivity();
        // The customer service intent is replayed into WebViewActivity to check its title bar and
        // that the WebView loaded the intent's url extra.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, service).setup().get();
        assertEquals("客服", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(service.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void booksTabShownAgainHasOneListObserverPerPage() {
        // Book, home, book: the book fragment is shown twice, and the main looper is drained after
        // each switch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
        for (String tab : new String[]{"book", "home", "book"}) {
            tabs.setCurrentTabByTag(tab);
            activity.getSupportFragmentManager().executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly two observers stay on BOOK_URI after the book tab is shown a second time; an
        // observer left over from the first showing would raise the count.
        assertEquals(2, shadowOf(activity.getContentResolver()).getContentObservers(BookProvider.BOOK_URI).size());
    }

    @Test
    public void favouriteGoesToTheServerThenTheLocalTable() throws IOException {
        // The second book of the server's list, fetched directly rather than through the UI,
        // becomes the detail's extra.
        Book book = TestServer.api().booksList(user.user_id).execute().body().booklist.get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book);
        final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final FavorSQLiteHelper favors = new FavorSQLiteHelper(detail);
        // User id and book id, the selection arguments queryByBook uses to find one favourite row.
        final String[] key = {String.valueOf(user.user_id), String.valueOf(book.getId())};

        detail.findViewById(R.id.save).performClick();
        // The tap goes to the server first; the local row appears only after the reply has been
        // handled on the main looper.
        TestServer.waitFor(() -> favors.queryByBook(key) != null);
        // The server's own favourite list is fetched to confirm that the request reached it.
        List<Favor> onServer = TestServer.api().favorList(user.user_id).execute().body().favorites;
        assertEquals(1, onServer.size());
        assertEquals(book.getId(), onServer.get(0).getTypeid());
        // The save icon was last set from the saved drawable.
        assertEquals(R.drawable.saved_icon, icon(detail));

        // a new detail screen starts from the local table
        BookDetailActivity again = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertEquals(R.drawable.saved_icon, icon(again));
        // A second tap on a saved book removes the favourite, first on the server and then in the
        // local table.
        again.findViewById(R.id.save).performClick();
        TestServer.waitFor(() -> favors.queryByBook(key) == null);
        assertEquals(0, TestServer.api().favorList(user.user_id).execute().body().favorites.size());
        // After the removal the icon is back to the unsaved drawable.
        assertEquals(R.drawable.unsaved_icon, icon(again));
    }

    @Test
    public void failedFavouriteRequestsChangeNothing() throws IOException {
        Book book = TestServer.api().booksList(user.user_id).execute().body().booklist.get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book);
        final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final FavorSQLiteHelper favors = new FavorSQLiteHelper(detail);
        final String[] key = {String.valueOf(user.user_id), String.valueOf(book.getId())};
        // With the server failing, the first tap shows the favourite failure toast and the icon
        // stays unsaved.
        failingTap(detail, "收藏失败, 请重试");
        assertEquals(R.drawable.unsaved_icon, icon(detail));
        // the next tap saves again
        detail.findViewById(R.id.save).performClick();
        TestServer.waitFor(() -> favors.queryByBook(key) != null);
        // The unfavourite request fails too, so the icon stays saved and the local row is kept.
        failingTap(detail, "取消收藏失败, 请重试");
        assertEquals(R.drawable.saved_icon, icon(detail));
        assertNotNull(favors.queryByBook(key));
    }

    /** Taps save while the server answers the favourite requests with an HTTP error. */
    private static void failingTap(BookDetailActivity detail, String toast) {
        // ServerErrors.during makes the requests matched by "favor" fail only while the block
        // runs, so the tap and the wait for the toast must both happen inside it.
        ServerErrors.during(TestServer.start(), "favor", () -> {
            detail.findViewById(R.id.save).performClick();
            // Waits for this exact toast text, since an earlier toast may still be the latest one.
            TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    private static int icon(BookDetailActivity detail) {
        // Reads the resource id the save image's drawable was created from, which tells saved from
        // unsaved.
        return shadowOf(((ImageView) detail.findViewById(R.id.save_image)).getDrawable()).getCreatedFromResId();
    }
}

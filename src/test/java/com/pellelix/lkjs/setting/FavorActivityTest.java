/*
 * Robolectric tests for the favourites list, its edit screen and the local favourites table. meTab
 * and text are package helpers that the other test classes here also use to open the me tab and
 * read row text. The server is seeded through the API, and the screens are built from the intents
 * they start. The tests cover listing, opening a book, deletion on the server, a failed delete,
 * removing the observer on destroy, and removing duplicates on insert.
 */
package com.pellelix.lkjs.setting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.lkjs.MainActivity;
import com.pellelix.lkjs.R;
import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.book.BookDetailActivity;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Favor;
import com.pellelix.lkjs.provider.BookSQLiteHelper;
import com.pellelix.lkjs.provider.FavorProvider;
import com.pellelix.lkjs.provider.FavorSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kjsapi.ServerErrors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavorActivityTest {
    private ResultUser user;

    @Before
    public void setUp() throws Exception {
        user = TestServer.loginNewUser();
    }

    /** Opens the me tab of MainActivity once the start's syncers have filled the local book table. */
    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selected", "me")).setup().get();
        main.getSupportFragmentManager().executePendingTransactions();
        BookSQLiteHelper books = new BookSQLiteHelper(main);
        TestServer.waitFor(() -> books.query(6) != null);
        return main;
    }

    /**
     * Reads a TextView's text inside a row or any other view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsServerFavouritesTapOpensBookEditDeletesOnServer() throws Exception {
        TestServer.api().newFavor(user.user_id, "book", 1).execute();
        TestServer.api().newFavor(user.user_id, "book", 2).execute();
        MainActivity main = meTab();
        main.findViewById(R.id.save).performClick();
        ActivityController<FavorActivity> favor = Robolectric.buildActivity(FavorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final ListView list = (ListView) favor.get().findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("中学综合素质（历年真题）", text(list.getChildAt(0), R.id.name));
        assertEquals("￥36.00", text(list.getChildAt(0), R.id.price));
        assertEquals("中学教育知识与能力（教材）", text(list.getChildAt(1), R.id.name));

        // Tapping row 0 starts the book detail with that Book as a parcelable extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(favor.get()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((Book) detail.getParcelableExtra("book")).getId());

        favor.get().findViewById(R.id.edit).performClick();
        FavorEditActivity edit = Robolectric.buildActivity(FavorEditActivity.class,
                shadowOf(favor.get()).getNextStartedActivity()).setup().get();
        final ListView editList = (ListView) edit.findViewById(R.id.listView1);
        TestServer.waitFor(() -> editList.getChildCount() == 2);
        editList.getChildAt(0).findViewById(R.id.checkBox).performClick();
        TextView delete = (TextView) edit.findViewById(R.id.delete);
        // The delete label counts the checked rows.
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Waits for both the adapter and the laid-out children, so that the row read next is the
        // redrawn one.
        TestServer.waitFor(() -> editList.getAdapter().getCount() == 1 && editList.getChildCount() == 1);
        assertEquals("中学教育知识与能力（教材）", text(editList.getChildAt(0), R.id.name));
        // the row that moved up does not take over the deleted row's check
        assertFalse(((CheckBox) editList.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        assertEquals("删除", delete.getText().toString());
        // The server now holds one favourite, so the delete reached it.
        assertEquals(1, TestServer.api().favorList(user.user_id).execute().body().favorites.size());

        // Resuming the list loads it again and shows the removed favourite is gone.
        favor.pause().resume();
        TestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("中学教育知识与能力（教材）", text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void deleteAnsweredWithNoBodyKeepsTheFavourite() throws Exception {
        TestServer.api().newFavor(user.user_id, "book", 1).execute();
        // Called only so that the local book table is filled before the lists are built without an
        // intent.
        meTab();
        final ListView favors = (ListView) Robolectric.buildActivity(FavorActivity.class).setup().get().findViewById(R.id.listView1);
        TestServer.waitFor(() -> favors.getChildCount() == 1);
        FavorEditActivity edit = Robolectric.buildActivity(FavorEditActivity.class).setup().get();
        final ListView list = (ListView) edit.findViewById(R.id.listView1);
        TestServer.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        edit.findViewById(R.id.delete).performClick();
        // Only the confirm click runs while favor/delete fails; the wait ends on any toast.
        ServerErrors.during(TestServer.start(), "favor/delete", () -> {
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals("取消收藏失败, 请重试", ShadowToast.getTextOfLatestToast());
        // The failed delete leaves the row in the adapter.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheListUnregistersItsObserver() {
        ActivityController<FavorActivity> favor = Robolectric.buildActivity(FavorActivity.class).setup();
        favor.pause().stop().destroy();
        // No observer is left on FAVOR_URI after the list is destroyed.
        assertTrue(shadowOf(favor.get().getContentResolver()).getContentObservers(FavorProvider.FAVOR_URI).isEmpty());
    }

    @Test
    public void insertKeepsOneRowPerUserAndBook() {
        FavorSQLiteHelper db = new FavorSQLiteHelper(RuntimeEnvironment.getApplication());
        // Pairs of {user_id, book}: 7/1 and 7/2 each appear twice, so user 7 should end with two
        // rows and user 8 with one.
        int[][] inserts = {{7, 1}, {7, 1}, {7, 2}, {8, 1}, {7, 2}};
        for (int[] pair : inserts) {
            Favor f = new Favor();
            f.setUser_id(pair[0]);
            f.setTypeid(pair[1]);
            f.setType("book");
            db.insert(Favor.beanToContentValues(f));
        }
        assertEquals(2, db.query(new String[]{"7"}).size());
        // For user 7 the query lists book 2 first.
        assertEquals(2, db.query(new String[]{"7"}).get(0).getTypeid());
        assertEquals(1, db.query(new String[]{"8"}).size());
    }
}

/*
 * Runs the sync classes against TestServer and checks their work by querying the content
 * providers, each with one selection argument. The first test compares the favour and section
 * counts with what the server lists for the user. The second feeds BookSyncer an error answer
 * through onResponse directly and checks that it toasts the errmsg and leaves the stored rows in
 * place.
 */
package com.pellelix.lkjs.sync;

import android.content.Context;
import android.database.Cursor;

import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.api.ResultBookList;
import com.pellelix.lkjs.api.ResultUser;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.provider.BookProvider;
import com.pellelix.lkjs.provider.FavorProvider;
import com.pellelix.lkjs.provider.SectionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void sectionAndFavorSyncersFillTheirProviders() throws Exception {
        ResultUser user = TestServer.loginNewUser();
        TestServer.api().newFavor(user.user_id, "book", 2).execute();
        // This is the number of sections the server lists for item 1, the count the section
        // provider must reach.
        int sections = TestServer.api().sectionList(user.user_id, 1).execute().body().data.size();

        new FavorSyncer(context).performSync();
        new SectionSyncer(context).performSync(1);
        // Both syncs run asynchronously, so the test polls until the favour provider holds the one
        // favour and the section provider holds every listed section.
        TestServer.waitFor(() -> count(FavorProvider.FAVOR_URI, String.valueOf(user.user_id)) == 1
                && count(SectionProvider.SECTION_URI, "1") == sections);
    }

    @Test
    public void anErrorAnswerIsShownAsItsErrmsgAndKeepsTheRows() throws Exception {
        TestServer.loginNewUser();
        new BookSyncer(context).performSync();
        TestServer.waitFor(() -> count(BookProvider.BOOK_URI, "zhongxue") == 2);

        ResultBookList<Book> error = new ResultBookList<>();
        error.errcode = 1;
        error.errmsg = "服务器维护中";
        // A successful HTTP answer carrying errcode 1 is passed with a null call. The syncer puts
        // its failure prefix before errmsg and keeps the two rows already stored.
        new BookSyncer(context).onResponse(null, Response.success(error));
        assertEquals("同步数据失败，服务器维护中", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(BookProvider.BOOK_URI, "zhongxue"));
    }

    /**
     * Queries the URI with arg as its only selection argument, counts the rows, and closes the
     * cursor before returning.
     */
    private int count(android.net.Uri uri, String arg) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{arg}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

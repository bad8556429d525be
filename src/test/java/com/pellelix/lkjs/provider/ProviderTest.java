/*
 * Tests four content providers through the ContentResolver, and CartSQLiteHelper directly, under
 * Robolectric. Rows are built with cv, which stores every value as a string, and read back with
 * ids, which queries with one selection argument and returns one column sorted, as text such as
 * "[1, 2]". Each query passes a null selection with a single argument, and the provider applies
 * that argument to its own column: level for books and courses, course_id for sections, user_id
 * for favourites.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.lkjs.TestServer;
import com.pellelix.lkjs.model.Cart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void providersAnswerTheirCollectionAndNumericItemUrisOnly() {
        // Each row holds a provider class, its collection uri, and the last part of its MIME type.
        Object[][] providers = {{BookProvider.class, BookProvider.BOOK_URI, "book"},
                {CourseProvider.class, CourseProvider.COURSE_URI, "course"},
                {SectionProvider.class, SectionProvider.SECTION_URI, "section"},
                {FavorProvider.class, FavorProvider.FAVOR_URI, "favor"}};
        for (Object[] p : providers) {
            Uri uri = (Uri) p[1];
            String type = "/vnd.com.pellelix.lkjs.provider." + p[2];
            // The package manager must map the uri's authority to exactly this provider class.
            assertEquals(((Class<?>) p[0]).getName(),
                    context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0).name);
            ContentProviderClient client = resolver.acquireContentProviderClient(uri);
            // The local provider instance lets the test call getType directly. The client is
            // closed right away because only that instance is needed.
            ContentProvider provider = client.getLocalContentProvider();
            client.close();
            // The collection uri gives a dir type and a numeric item uri gives an item type, both
            // ending with the same suffix.
            assertEquals("vnd.Android.cursor.dir" + type, provider.getType(uri));
            assertEquals("vnd.Android.cursor.item" + type, provider.getType(Uri.withAppendedPath(uri, "12")));
            try {
                // A segment that is not numeric must make getType throw.
                provider.getType(Uri.withAppendedPath(uri, "abc"));
                fail(uri + "/abc");
            } catch (RuntimeException expected) {
            }
            try {
                // The item uri is recognised by getType, but a query on it must throw
                // UnsupportedOperationException.
                resolver.query(Uri.withAppendedPath(uri, "12"), null, null, new String[]{"1"}, null);
                fail(uri + "/12");
            } catch (UnsupportedOperationException expected) {
            }
        }
    }

    @Test
    public void bulkInsertReplacesTheTableTheCoursesSectionsOrTheUsersFavourite() {
        // After the second insert, rows 1 and 2 are gone and only row 3 remains.
        resolver.bulkInsert(BookProvider.BOOK_URI, new ContentValues[]{cv("id", 1, "level", "zhongxue"), cv("id", 2, "level", "zhongxue")});
        resolver.bulkInsert(BookProvider.BOOK_URI, new ContentValues[]{cv("id", 3, "level", "zhongxue")});
        assertEquals("[3]", ids(BookProvider.BOOK_URI, "zhongxue", "id"));

        resolver.bulkInsert(CourseProvider.COURSE_URI, new ContentValues[]{cv("id", 7, "level", "gongkai"), cv("id", 8, "level", "gongkai")});
        resolver.bulkInsert(CourseProvider.COURSE_URI, new ContentValues[]{cv("id", 9, "level", "gongkai")});
        assertEquals("[9]", ids(CourseProvider.COURSE_URI, "gongkai", "id"));

        // Sections are replaced per course: course 1's rows 1 and 2 give way to row 4, while
        // course 2 keeps row 3.
        resolver.bulkInsert(SectionProvider.SECTION_URI, new ContentValues[]{cv("id", 1, "course_id", 1), cv("id", 2, "course_id", 1)});
        resolver.bulkInsert(SectionProvider.SECTION_URI, new ContentValues[]{cv("id", 3, "course_id", 2)});
        resolver.bulkInsert(SectionProvider.SECTION_URI, new ContentValues[]{cv("id", 4, "course_id", 1)});
        assertEquals("[4]", ids(SectionProvider.SECTION_URI, "1", "id"));
        assertEquals("[3]", ids(SectionProvider.SECTION_URI, "2", "id"));

        // Inserting (5, book, 1) a second time adds no duplicate: user 5 still has [1, 2], and
        // user 6 is untouched with [1].
        resolver.bulkInsert(FavorProvider.FAVOR_URI, new ContentValues[]{cv("user_id", 5, "type", "book", "typeid", 1),
                cv("user_id", 5, "type", "book", "typeid", 2), cv("user_id", 6, "type", "book", "typeid", 1)});
        resolver.bulkInsert(FavorProvider.FAVOR_URI, new ContentValues[]{cv("user_id", 5, "type", "book", "typeid", 1)});
        assertEquals("[1, 2]", ids(FavorProvider.FAVOR_URI, "5", "typeid"));
        assertEquals("[1]", ids(FavorProvider.FAVOR_URI, "6", "typeid"));
    }

    @Test
    public void sectionQueryGivesTheProjectedColumnsInTheSortOrder() {
        resolver.bulkInsert(SectionProvider.SECTION_URI, new ContentValues[]{cv("id", 1, "course_id", 3, "name", "a", "rank", 1),
                cv("id", 2, "course_id", 3, "name", "b", "rank", 2)});
        // The projection keeps only name. The argument "3" picks course 3, and "rank DESC" puts
        // rank 2, "b", first.
        Cursor cursor = resolver.query(SectionProvider.SECTION_URI, new String[]{"name"}, null, new String[]{"3"}, "rank DESC");
        assertEquals("[name]", Arrays.toString(cursor.getColumnNames()));
        cursor.moveToNext();
        assertEquals("b", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void aCursorCanStillBeReadAfterASyncWritesThroughItsProvider() {
        // Each row holds a uri, the column that the query filters on, and the value it filters by.
        Object[][] providers = {{SectionProvider.SECTION_URI, "course_id", 3}, {BookProvider.BOOK_URI, "level", "zhongxue"},
                {CourseProvider.COURSE_URI, "level", "gongkai"}, {FavorProvider.FAVOR_URI, "user_id", 5}};
        for (Object[] p : providers) {
            Uri uri = (Uri) p[0];
            // A cursor is opened on row 1, then another bulkInsert writes through the same
            // provider before the cursor is first moved. The cursor must still give a row.
            resolver.bulkInsert(uri, new ContentValues[]{cv("id", 1, p[1], p[2])});
            Cursor cursor = resolver.query(uri, null, null, new String[]{String.valueOf(p[2])}, null);
            resolver.bulkInsert(uri, new ContentValues[]{cv("id", 2, p[1], p[2])});
            assertTrue(uri.toString(), cursor.moveToNext());
            cursor.close();
        }
    }

    @Test
    public void mergeRaisesTheRowOfTheSameUserTypeAndId() {
        // merge adds to buycount when a row with the same user, type and typeid exists. For user
        // 1, book 4 arrives three times and ends at 3, and course 4 once ends at 1. User 2's
        // single book stays at 1.
        CartSQLiteHelper cart = new CartSQLiteHelper(context);
        Object[][] items = {{1, "course"}, {1, "book"}, {2, "book"}, {1, "book"}, {1, "book"}};
        for (Object[] item : items) {
            cart.merge(cv("user_id", item[0], "type", item[1], "typeid", 4, "buycount", 1));
        }
        List<Cart> mine = cart.query(new String[]{"1"});
        assertEquals(2, mine.size());
        for (Cart c : mine) {
            // The type is used as the assertion message, so a failure names the row that was
            // wrong.
            assertEquals(c.getType(), c.getType().equals("book") ? 3 : 1, c.getNumber());
        }
        assertEquals(1, cart.query(new String[]{"2"}).get(0).getNumber());
    }

    /**
     * Arguments alternate key and value, and each value goes through String.valueOf, so 7 is
     * stored as "7". An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static ContentValues cv(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return values;
    }

    /** The column of the rows the provider gives for the one selection argument, sorted. */
    private String ids(Uri uri, String arg, String column) {
        Cursor cursor = resolver.query(uri, null, null, new String[]{arg}, null);
        List<Integer> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getInt(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        // Sorting with a null comparator uses natural order, so the result does not depend on the
        // order the provider returns rows in.
        values.sort(null);
        return values.toString();
    }
}

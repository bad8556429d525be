/*
 * Fetches the current user's book list from the backend and writes it to BookProvider at BOOK_URI
 * through the Syncer base callback. performSync starts the request. On success the base class
 * calls toContentValues, which turns each book of the reply's booklist into one row.
 */
package com.pellelix.lkjs.sync;

import android.content.ContentValues;
import android.content.Context;

import com.pellelix.lkjs.api.ResultBookList;
import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.provider.BookProvider;

/**
 * 同步教材列表 into BookProvider, which replaces the whole table.
 */
public class BookSyncer extends Syncer<ResultBookList<Book>> {

    public BookSyncer(Context context) {
        super(context, BookProvider.BOOK_URI);
    }

    public void performSync() {
        createService().booksList(getUserId()).enqueue(this);
    }

    @Override
    protected ContentValues[] toContentValues(ResultBookList<Book> result) {
        // One row per book, in the reply's order; an empty booklist gives an empty array.
        ContentValues[] values = new ContentValues[result.booklist.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Book.beanToContentValues(result.booklist.get(i));
        }
        return values;
    }
}

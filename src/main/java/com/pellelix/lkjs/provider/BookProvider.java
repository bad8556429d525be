/*
 * Publishes the book table through a content provider. The matcher maps the collection URI to BOOK
 * and a numeric item URI to BOOK_ID. Queries are served only on BOOK and updates only on BOOK_ID,
 * and bulkInsert replaces the whole table. Every call goes through the single BookSQLiteHelper
 * created in onCreate.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class BookProvider extends ContentProvider {
	public static final String AUTHORITY = "com.pellelix.lkjs.book.provider";

	private BookSQLiteHelper mDb;
	private static final int BOOK = 1;
	private static final int BOOK_ID = 2;

	/**
	 * Static and shared by all instances; '#' matches any numeric segment, so a path like book/12
	 * maps to BOOK_ID.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	public static final Uri BOOK_URI = Uri.parse("content://" + AUTHORITY
			+ "/book");

	static {
		sURIMatcher.addURI(AUTHORITY, "book", BOOK);
		sURIMatcher.addURI(AUTHORITY, "book/#", BOOK_ID);
	}

	public BookProvider() {
	}

	@Override
	public boolean onCreate() {
		mDb = new BookSQLiteHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// URIs that match neither pattern throw a RuntimeException instead of returning null.
		switch (sURIMatcher.match(uri)) {
		case BOOK:
			type = "vnd.Android.cursor.dir/vnd.com.pellelix.lkjs.provider.book";
			break;
		case BOOK_ID:
			type = "vnd.Android.cursor.item/vnd.com.pellelix.lkjs.provider.book";
			break;
		default:
			throw new RuntimeException("getType No URI Match: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		// selectionArgs goes straight to the helper, which binds it to its single level
		// placeholder, so it must hold exactly one value.
		switch (sURIMatcher.match(uri)) {
		case BOOK:
			cursor = mDb.queryAll(projection, selection, selectionArgs, sortOrder);
			break;
		default:
			throw new UnsupportedOperationException("Not yet implemented");
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;

		// The row to change is picked by the id inside values, not by the URI's numeric segment.
		switch (sURIMatcher.match(uri)) {
		case BOOK_ID:
			count = mDb.update(values);
			break;
		default:
			throw new UnsupportedOperationException("Not yet implemented");
		}

		return count;
	}

	/**
	 * Deletes every row first, so the table ends holding only the given values. The return value
	 * is the array length, whatever each insert did.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		mDb.deleteAll();

		for (ContentValues cv : values) {
			mDb.insert(cv);
		}

		return values.length;
	}

}

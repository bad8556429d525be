/*
 * Exposes the favorites table to other components through a content URI, delegating all storage to
 * one FavorSQLiteHelper created in onCreate. The URI matcher separates the collection path favor
 * from favor/<number>. Queries are answered only for the collection and updates only for a single
 * item. bulkInsert writes each entry through the helper's insert, which first removes any row with
 * the same user and typeid.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class FavorProvider extends ContentProvider {
	public static final String AUTHORITY = "com.pellelix.lkjs.favor.provider";
	public static final Uri FAVOR_URI = Uri.parse("content://" + AUTHORITY + "/favor");
	private FavorSQLiteHelper mDb;

	private static final int FAVOR = 1;
	private static final int FAVOR_ID = 2;
	/**
	 * NO_MATCH makes any unregistered path match as -1, which falls to the default branch of each
	 * switch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "favor", FAVOR);
		// # matches only a numeric segment, so favor/abc matches neither pattern.
		sURIMatcher.addURI(AUTHORITY, "favor/#", FAVOR_ID);
	}

	@Override
	public boolean onCreate() {
		mDb = new FavorSQLiteHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case FAVOR:
			return "vnd.Android.cursor.dir/vnd.com.pellelix.lkjs.provider.favor";
		case FAVOR_ID:
			return "vnd.Android.cursor.item/vnd.com.pellelix.lkjs.provider.favor";
		default:
			throw new RuntimeException("getType No URI Match: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (sURIMatcher.match(uri)) {
		case FAVOR:
			// selectionArgs must carry the user id as its single value, because the helper's SQL
			// has one placeholder. The cursor is returned open for the caller to close.
			return mDb.queryAll(projection, selection, selectionArgs, sortOrder);
		default:
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (sURIMatcher.match(uri)) {
		case FAVOR_ID:
			// The numeric URI segment is not read; the helper picks the row from the id entry
			// inside values.
			return mDb.update(values);
		default:
			throw new UnsupportedOperationException("Not yet implemented");
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Rows are inserted one at a time with no transaction. The count returned is the array
		// length, not the number of rows the database accepted.
		for (ContentValues value : values) {
			mDb.insert(value);
		}
		return values.length;
	}
}

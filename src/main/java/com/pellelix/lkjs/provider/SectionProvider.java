/*
 * Exposes course sections through a content URI, backed by one SectionSQLiteHelper created in
 * onCreate. The collection path section serves queries and bulk inserts, while section/<number>
 * serves updates. bulkInsert passes the first entry to deleteByCourseId and only then inserts
 * every entry, so a batch is handled as belonging to the course of that first entry.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class SectionProvider extends ContentProvider {
	public static final String AUTHORITY = "com.pellelix.lkjs.section.provider";
	public static final Uri SECTION_URI = Uri.parse("content://" + AUTHORITY + "/section");
	private SectionSQLiteHelper mDb;

	private static final int SECTION = 1;
	private static final int SECTION_ID = 2;
	/**
	 * NO_MATCH makes unregistered paths match as -1, which reaches each switch's default branch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, "section", SECTION);
		sURIMatcher.addURI(AUTHORITY, "section/#", SECTION_ID);
	}

	@Override
	public boolean onCreate() {
		mDb = new SectionSQLiteHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SECTION:
			return "vnd.Android.cursor.dir/vnd.com.pellelix.lkjs.provider.section";
		case SECTION_ID:
			return "vnd.Android.cursor.item/vnd.com.pellelix.lkjs.provider.section";
		default:
			throw new RuntimeException("getType No URI Match: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (sURIMatcher.match(uri)) {
		case SECTION:
			// Only the collection URI is answered; section/<number> throws. The returned cursor
			// stays open for the caller to close.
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
		case SECTION_ID:
			// The numeric URI segment is not passed on; the helper receives only the values.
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
		// The length check keeps an empty batch from indexing values[0]. An empty array deletes
		// and inserts nothing and returns 0.
		if (values.length > 0) {
			mDb.deleteByCourseId(values[0]);
		}
		for (ContentValues value : values) {
			mDb.insert(value);
		}
		// Returns the array length, not a count reported by the database.
		return values.length;
	}
}

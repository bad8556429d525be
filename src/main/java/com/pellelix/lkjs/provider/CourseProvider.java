/*
 * Publishes the course table through a content provider, structured like the book provider. The
 * collection URI maps to COURSE and a numeric item URI maps to COURSE_ID. Queries work only on
 * COURSE, updates only on COURSE_ID, and bulkInsert replaces the table. Every call uses the single
 * CourseSQLiteHelper made in onCreate.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class CourseProvider extends ContentProvider {
	public static final String AUTHORITY = "com.pellelix.lkjs.course.provider";

	private CourseSQLiteHelper mDb;
	private static final int COURSE = 1;
	private static final int COURSE_ID = 2;

	/**
	 * Static and shared by all instances; '#' matches any numeric segment, so course/5 maps to
	 * COURSE_ID.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	public static final Uri COURSE_URI = Uri.parse("content://" + AUTHORITY
			+ "/course");

	static {
		sURIMatcher.addURI(AUTHORITY, "course", COURSE);
		sURIMatcher.addURI(AUTHORITY, "course/#", COURSE_ID);
	}

	public CourseProvider() {
	}

	@Override
	public boolean onCreate() {
		mDb = new CourseSQLiteHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// URIs matching neither pattern throw a RuntimeException instead of returning null.
		switch (sURIMatcher.match(uri)) {
		case COURSE:
			type = "vnd.Android.cursor.dir/vnd.com.pellelix.lkjs.provider.course";
			break;
		case COURSE_ID:
			type = "vnd.Android.cursor.item/vnd.com.pellelix.lkjs.provider.course";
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

		// Only the collection URI is served; projection, selection, selectionArgs and sortOrder
		// are handed to the helper as given.
		switch (sURIMatcher.match(uri)) {
		case COURSE:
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

		// Only item URIs reach the helper; the row updated is chosen from values rather than from
		// the URI.
		switch (sURIMatcher.match(uri)) {
		case COURSE_ID:
			count = mDb.update(values);
			break;
		default:
			throw new UnsupportedOperationException("Not yet implemented");
		}

		return count;
	}

	/**
	 * Clears the table before inserting, so afterwards it holds only these values. The count
	 * returned is the array length, not a checked result.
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

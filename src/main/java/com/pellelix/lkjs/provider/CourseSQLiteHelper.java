/*
 * Reads and writes course rows in the kjs_course table of the shared asset-backed database,
 * mapping each row to a Course through beanFromCursor. Single-row lookups open, read and close
 * their own cursor, while queryAll returns a live cursor that the caller must close. Every method
 * fetches the database from the inherited helper on each call, so no connection is held in a
 * field. delete closes the database after its statement, while insert, update and deleteAll leave
 * it open.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellelix.lkjs.model.Course;

import java.text.MessageFormat;

public class CourseSQLiteHelper extends SQLiteHelper {
	public static final String TABLE_NAME = "kjs_course";
	public static final String KEY_ID = "id";
	public static final String KEY_level = "level";
	public static final String KEY_name = "name";
	public static final String KEY_cover = "cover";
	public static final String KEY_image = "image";
	public static final String KEY_price = "price";
	public static final String KEY_discount_price = "discount_price";
	public static final String KEY_buytimes = "buytimes";
	public static final String KEY_summary = "summary";
	public static final String KEY_description = "desc";
	public static final String KEY_teacher = "teacher";
	public static final String KEY_rank = "rank";
	public static final String KEY_book_id = "book_id";
	private static final String TAG = CourseSQLiteHelper.class.getSimpleName();
	private Context mContext = null;
	public CourseSQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Logs the full row and inserts it, leaving the database open for cursors that queryAll handed
	 * out. No existing row is removed first, so the table's own constraints decide what happens to
	 * a duplicate id.
	 */
	public void insert(ContentValues values) {
		Log.i(TAG, "insert:" + values.toString());
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
	}

	public Course query(int id) {
		Course document = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// MessageFormat replaces only the {n} markers, so the ? survives and the SQL becomes
		// "SELECT  * FROM kjs_course where id=? order by id desc". The id is bound as a string
		// parameter; if several rows share an id, only the first is mapped, and the method returns
		// null when none match.
		String sql = MessageFormat.format("SELECT  * FROM {0} where {1}=? order by {2} desc", TABLE_NAME, KEY_ID,KEY_ID);
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		if (cursor != null && cursor.moveToFirst()) {
			document = beanFromCursor(cursor);
			Log.i(TAG, "document:" + document.toString());
		}
		cursor.close();
		return document;
	}

	/**
	 * Returns the courses of one level, highest rank first. selectionArgs must hold exactly one
	 * value, the level, because the SQL has one placeholder. projection, selection and sortOrder
	 * do not affect the SQL. The caller owns the returned cursor and must close it.
	 */
	public Cursor queryAll(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String sql = "SELECT  * FROM "+TABLE_NAME+" where level =? order by rank desc";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}

	public int update(ContentValues values) {
		int affectRow = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		// The row is chosen by the id entry inside values, and that same id is written back
		// unchanged. If values has no id entry, String.valueOf turns the null Integer into the
		// text null, no row matches, and 0 is returned.
		affectRow =db.update(TABLE_NAME, values, "id = ?", new String[] { String.valueOf(values.getAsInteger("id")) });
		return affectRow;
	}

	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(id) });
		db.close();
	}
	
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
	 * for any listed column absent from the result, so callers need SELECT * or a projection with
	 * all these columns. The image column is not read.
	 */
	public static Course beanFromCursor(Cursor c) {
		Course item = new Course();
		item.setId(c.getInt(c.getColumnIndexOrThrow(KEY_ID)));
		item.setLevel(c.getString(c.getColumnIndexOrThrow(KEY_level)));
		item.setName(c.getString(c.getColumnIndexOrThrow(KEY_name)));
		item.setCover(c.getString(c.getColumnIndexOrThrow(KEY_cover)));
		item.setPrice(c.getString(c.getColumnIndexOrThrow(KEY_price)));
		item.setDiscount_price(c.getString(c.getColumnIndexOrThrow(KEY_discount_price)));
		item.setBuytimes(c.getInt(c.getColumnIndexOrThrow(KEY_buytimes)));
		item.setSummary(c.getString(c.getColumnIndexOrThrow(KEY_summary)));
		item.setTeacher(c.getString(c.getColumnIndexOrThrow(KEY_teacher)));
		item.setDescription(c.getString(c.getColumnIndexOrThrow(KEY_description)));
		item.setRank(c.getInt(c.getColumnIndexOrThrow(KEY_rank)));
		item.setBook_id(c.getInt(c.getColumnIndexOrThrow(KEY_book_id)));
		return item;
	}


}

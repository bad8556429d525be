/*
 * Records playback progress in KJS_PLAY_HISTORY, one row per course. insert removes any existing
 * row for the same course_id before adding the new one. Rows are read back by section_id, or
 * listed with the newest update_time first, and are mapped to PlayHistory by beanFromCursor. Every
 * write method closes the database after its statement.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellelix.lkjs.model.PlayHistory;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

public class PlayHistorySQLiteHelper extends SQLiteHelper {
	public static final String TABLE_NAME = "KJS_PLAY_HISTORY";
	public static final String KEY_course_id = "course_id";
	public static final String KEY_section_id = "section_id";
	public static final String KEY_play_time = "play_time";
	public static final String KEY_total_time = "total_time";
	public static final String KEY_update_time = "update_time";
	private static final String TAG = PlayHistorySQLiteHelper.class.getSimpleName();
	private Context mContext = null;
	public PlayHistorySQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}

	public void insert(ContentValues values) {
		Log.i(TAG, "insert:" + values.toString());
		// deleteByCourse closes the database it opened, so the next line must fetch a fresh
		// writable handle rather than reuse an earlier one.
		deleteByCourse(values);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Despite the parameter name, the argument is matched against section_id. The first matching
	 * row is returned, or null if none match.
	 */
	public PlayHistory query(int id) {
		PlayHistory history = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = MessageFormat.format("SELECT  * FROM {0} where {1}=?", TABLE_NAME, KEY_section_id);
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		if (cursor != null && cursor.moveToFirst()) {
			history = beanFromCursor(cursor);
			Log.i(TAG, "document:" + history.toString());
		}
		cursor.close();
		return history;
	}

	public Cursor queryAll(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The SQL has no placeholder, so selectionArgs must be null or empty; a non-empty array
		// fails when rawQuery binds it.
		String sql = MessageFormat.format("SELECT  * FROM {0} order by update_time desc", TABLE_NAME);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}

	/**
	 * An empty table gives an empty list; the cursor is closed after it is drained.
	 */
	public List<PlayHistory> queryAll() {
		List<PlayHistory> list = new LinkedList<PlayHistory>();
		Cursor cursor = queryAll(null, null, null, null);
		while (cursor.moveToNext()) {
			PlayHistory item = beanFromCursor(cursor);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public int update(ContentValues values) {
		int affectRow = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		// The row is chosen by the section_id entry in values; the number of rows changed is
		// returned.
		affectRow = db.update(TABLE_NAME, values, "section_id = ?", new String[] { String.valueOf(values.getAsInteger("section_id")) });
		db.close();
		return affectRow;
	}

	/**
	 * Takes the course id from the course_id entry of values; the int overload below does the same
	 * delete from a plain id.
	 */
	public int deleteByCourse(ContentValues values) {
		int affectRow = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		affectRow = db.delete(TABLE_NAME, "course_id=?", new String[] { String.valueOf(values.getAsInteger("course_id")) });
		db.close();
		return affectRow;
	}

	public void deleteByCourse(int course_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, "course_id = ?", new String[] { String.valueOf(course_id) });
		db.close();
	}

	public static PlayHistory beanFromCursor(Cursor c) {
		PlayHistory item = new PlayHistory();
		item.setCourse_id(c.getInt(c.getColumnIndexOrThrow(KEY_course_id)));
		item.setSection_id(c.getInt(c.getColumnIndexOrThrow(KEY_section_id)));
		item.setPlay_time(c.getInt(c.getColumnIndexOrThrow(KEY_play_time)));
		item.setTotal_time(c.getInt(c.getColumnIndexOrThrow(KEY_total_time)));
		// update_time is read with getInt, so stored values must fit in 32 bits.
		item.setUpdate_time(c.getInt(c.getColumnIndexOrThrow(KEY_update_time)));
		return item;
	}


}

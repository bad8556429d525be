/*
 * Keeps users' favorites in KJS_FAVORITE, where a favorite is identified by its user_id and typeid
 * pair. insert first deletes any row with the same pair, so re-adding a favorite through it
 * replaces the row instead of duplicating it. Lookups either map one row to a Favor or return a
 * cursor of one user's rows, newest id first. query(String[]) drains and closes that cursor
 * itself.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellelix.lkjs.model.Favor;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

public class FavorSQLiteHelper extends SQLiteHelper {
	public static final String TABLE_NAME = "KJS_FAVORITE";
	public static final String KEY_ID = "id";
	public static final String KEY_user_id = "user_id";
	/**
	 * The constant is named for a book id, but the column is typeid; delete(ContentValues) and
	 * beanFromCursor both address it by that column.
	 */
	public static final String KEY_book_id = "typeid";
	public static final String KEY_type = "type";
	public static final String KEY_favtime = "favtime";
	private static final String TAG = FavorSQLiteHelper.class.getSimpleName();
	private Context mContext = null;
	public FavorSQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}

	public void insert(ContentValues values) {
		Log.i(TAG, "insert:" + values.toString());
		// Deleting by user_id and typeid first leaves at most one row per pair among rows written
		// through this method.
		delete(values);
		SQLiteDatabase db = this.getWritableDatabase();
		db.insert(TABLE_NAME, null, values);
	}

	public Favor query(int id) {
		Favor document = null;
		SQLiteDatabase db = this.getReadableDatabase();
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
	 * selectionArgs must hold the user id and then the typeid, matching the two placeholders in
	 * order. For example, {"7","12"} selects user_id 7 and typeid 12, and the highest-id match is
	 * returned, or null if none.
	 */
	public Favor queryByBook(String[] selectionArgs) {
		Favor document = null;
		String sql = MessageFormat.format("SELECT  * FROM {0} where {1} =?  and {2} =? order by {3} desc", TABLE_NAME, KEY_user_id,KEY_book_id,KEY_ID);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null && cursor.moveToFirst()) {
			document = beanFromCursor(cursor);
			Log.i(TAG, "document:" + document.toString());
		}
		cursor.close();
		return document;
	}
	public Cursor queryAll(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String sql = "SELECT  * FROM "+TABLE_NAME+" where user_id =? order by id desc";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}

	/**
	 * An empty list means the user in selectionArgs has no favorite rows.
	 */
	public List<Favor> query(String[] selectionArgs) {
		List<Favor> list = new LinkedList<Favor>();
		Cursor cursor = queryAll(null,null,selectionArgs,null);
		while (cursor.moveToNext()) {
			Favor item = beanFromCursor(cursor);
			list.add(item);
		}
		cursor.close();
		return list;
	}
	public int update(ContentValues values) {
		int affectRow = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		affectRow =db.update(TABLE_NAME, values, "id = ?", new String[] { String.valueOf(values.getAsInteger("id")) });
		return affectRow;
	}

	public int delete(ContentValues values) {
		int affectRow = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		// Both keys are read with getAsInteger. A missing entry becomes the text null in the bound
		// arguments, so nothing matches and 0 is returned.
		affectRow =db.delete(TABLE_NAME, "user_id = ? and typeid=?", new String[] { String.valueOf(values.getAsInteger("user_id")),String.valueOf(values.getAsInteger("typeid")) });
		return affectRow;
	}
	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * Only user_id, typeid and type are copied; the resulting Favor has no id or favtime set.
	 */
	public static Favor beanFromCursor(Cursor c) {
		Favor item = new Favor();
		item.setUser_id(c.getInt(c.getColumnIndexOrThrow(KEY_user_id)));
		item.setTypeid(c.getInt(c.getColumnIndexOrThrow(KEY_book_id)));
		item.setType(c.getString(c.getColumnIndexOrThrow(KEY_type)));
		return item;
	}

}

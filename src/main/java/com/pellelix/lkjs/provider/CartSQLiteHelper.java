/*
 * Stores cart lines, each identified by user, item type and item id, with a buycount. merge is the
 * add-to-cart path: it counts matching rows, then either inserts or increments buycount. Reads map
 * rows to Cart objects through beanFromCursor. Deletions work by row id or by item type and id,
 * and delete(ArrayList) maps Book and Course objects to the types "book" and "course". Each write
 * method closes the database when done.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellelix.lkjs.model.Book;
import com.pellelix.lkjs.model.Cart;
import com.pellelix.lkjs.model.Course;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CartSQLiteHelper extends SQLiteHelper {

	private static final String TAG = CartSQLiteHelper.class.getSimpleName();
	public static final String TABLE_NAME = "KJS_SHOPCART";

	public static final String KEY_ID = "id";
	public static final String KEY_user_id = "user_id";
	public static final String KEY_type = "type";
	public static final String KEY_type_id = "typeid";
	public static final String KEY_number = "buycount";

	private Context mContext = null;

	public CartSQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}

	public void insert(ContentValues values) {
		Log.i(TAG, "insert:" + values.toString());
		SQLiteDatabase db = this.getWritableDatabase();

		db.insert(TABLE_NAME, null, values);

		db.close();
	}

	/**
	 * The item is keyed by user_id, type and typeid. If that user already has a row for it, that
	 * row's buycount is raised by 1. Otherwise values is inserted as given.
	 */
	public void merge(ContentValues values) {
		Log.i(TAG, "merge:" + values.toString());
		// The order user_id, type, typeid must match the placeholders in both the count and the
		// update statement.
		String[] key = { values.getAsString(KEY_user_id), values.getAsString(KEY_type), values.getAsString(KEY_type_id) };
		SQLiteDatabase db = this.getWritableDatabase();
		if (DatabaseUtils.queryNumEntries(db, TABLE_NAME, KEY_user_id + "=? and " + KEY_type + "=? and " + KEY_type_id + "=?", key) == 0) {
			db.insert(TABLE_NAME, null, values);
		} else {
			// MessageFormat reuses {1} on both sides, giving "set buycount=buycount+1". On this
			// path the other fields in values are not written.
			String query = MessageFormat.format(
					"update {0} set {1}={1}+1 where {2}=? and {3}=? and {4}=?",
					TABLE_NAME, KEY_number, KEY_user_id, KEY_type, KEY_type_id);
			db.execSQL(query, key);
		}
		
		db.close();
	}

	/**
	 * Maps the first row with that id, or returns null when none matches.
	 */
	public Cart query(int id) {

		SQLiteDatabase db = this.getReadableDatabase();
		String query = MessageFormat.format(
				"SELECT  * FROM {0} where {1}=? order by {2} desc", TABLE_NAME,
				KEY_ID, KEY_ID);

		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });

		Cart cart = null;

		if (cursor != null && cursor.moveToFirst()) {
			cart = beanFromCursor(cursor);
			Log.i(TAG, "document:" + cart.toString());
		}

		cursor.close();

		return cart;
	}

	/**
	 * Filters on typeid alone, so rows of any type that share that numeric id are returned.
	 */
	public List<Cart> queryByBookId(int id) {

		SQLiteDatabase db = this.getReadableDatabase();
		String query = MessageFormat.format("SELECT  * FROM {0} where {1}=? ",
				TABLE_NAME, KEY_type_id);

		List<Cart> list = new LinkedList<Cart>();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) },
				null);
		while (cursor.moveToNext()) {
			Cart c = beanFromCursor(cursor);
			list.add(c);
		}

		cursor.close();

		return list;
	}

	/**
	 * selectionArgs must carry one value, the user id; rows come highest id first, and the caller
	 * closes the cursor.
	 */
	public Cursor queryAll(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String query = "SELECT  * FROM " + TABLE_NAME
				+ " where user_id =? order by id desc";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, selectionArgs);

		return cursor;
	}

	/**
	 * Drains queryAll for the given user id arguments into a list and closes the cursor.
	 */
	public List<Cart> query(String[] selectionArgs) {

		List<Cart> list = new LinkedList<Cart>();
		Cursor cursor = queryAll(null, null, selectionArgs, null);
		while (cursor.moveToNext()) {
			Cart c = beanFromCursor(cursor);
			list.add(c);
		}

		cursor.close();

		return list;
	}

	/**
	 * The row is chosen by the id inside values. A missing id binds "null" and updates 0 rows.
	 */
	public int update(ContentValues values) {

		SQLiteDatabase db = this.getWritableDatabase();
		int rows = db.update(TABLE_NAME, values, KEY_ID + " = ?",
				new String[] { String.valueOf(values.getAsInteger(KEY_ID)) });

		db.close();

		return rows;
	}

	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME, KEY_ID + " = ?", new String[] { String.valueOf(id) });
		db.close();

	}

	/**
	 * Removes every cart line for that type and item id, across all users.
	 */
	public void deleteByItemId(String type, int typeId) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME, KEY_type_id + " = ? and " + KEY_type + " = ?", new String[] { String.valueOf(typeId), type });
		db.close();

	}
	
	/**
	 * Elements that are neither Book nor Course are skipped. Each match opens and closes the
	 * database once through deleteByItemId.
	 */
	@SuppressWarnings("rawtypes")
	public void delete(ArrayList list) {
		for(Object obj:list){
			if (obj instanceof Book) {
				deleteByItemId("book", ((Book)obj).getId());
			} else if (obj instanceof Course) {
				deleteByItemId("course", ((Course)obj).getId());
			}
		}
	}
	
	/**
	 * The cursor must hold all five KEY_ columns; type is read as text and the rest as ints.
	 */
	public static Cart beanFromCursor(Cursor c) {

		Cart d = new Cart();
		d.setId(c.getInt(c.getColumnIndexOrThrow(KEY_ID)));
		d.setUser_id(c.getInt(c.getColumnIndexOrThrow(KEY_user_id)));
		d.setType_id(c.getInt(c.getColumnIndexOrThrow(KEY_type_id)));
		d.setType(c.getString(c.getColumnIndexOrThrow(KEY_type)));
		d.setNumber(c.getInt(c.getColumnIndexOrThrow(KEY_number)));

		return d;

	}

}

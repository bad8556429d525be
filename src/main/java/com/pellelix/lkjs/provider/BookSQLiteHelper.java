/*
 * Maps rows of the book table to Book objects and writes ContentValues keyed by the KEY_
 * constants. Single-id and id-list lookups drain and close their cursors, while queryAll returns
 * an open cursor ordered by rank for BookProvider. update finds its row through the id held in the
 * same ContentValues.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellelix.lkjs.model.Book;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Access to the KJS_BOOK table. The writes BookProvider makes leave the database open, because
 * cursors that queryAll handed out still read from it.
 */
public class BookSQLiteHelper extends SQLiteHelper {

	private static final String TAG = "BookSQLiteHelper";

	public static final String TABLE_NAME = "KJS_BOOK";

	public static final String KEY_ID = "id";
	public static final String KEY_level = "level";
	public static final String KEY_name = "name";
	public static final String KEY_cover = "cover";
	public static final String KEY_image = "image";
	public static final String KEY_price = "price";
	public static final String KEY_discount_price = "discount_price";
	public static final String KEY_buytimes = "buytimes";
	public static final String KEY_description = "book_desc";
	public static final String KEY_rank = "rank";

	private Context mContext = null;

	public BookSQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}

	public void insert(ContentValues values) {
		Log.i(TAG, "insert:" + values.toString());
		SQLiteDatabase db = this.getWritableDatabase();

		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Maps the first row with that id, or returns null when none matches.
	 */
	public Book query(int id) {

		SQLiteDatabase db = this.getReadableDatabase();
		String query = MessageFormat.format("SELECT  * FROM {0} where {1}=? ",
				TABLE_NAME, KEY_ID);

		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });

		Book document = null;

		if (cursor != null && cursor.moveToFirst()) {
			document = beanFromCursor(cursor);
			Log.i(TAG, "document:" + document.toString());
		}

		cursor.close();

		return document;
	}

	/**
	 * Ids are joined as literal text into the IN list, e.g. [4, 7, 9] becomes "in (4,7,9)". An
	 * empty list leaves the parentheses empty. Results follow SQLite's order, not the list's.
	 */
	public List<Book> queryByIdList(ArrayList<Integer> idList) {

		SQLiteDatabase db = this.getReadableDatabase();
		StringBuffer ids = new StringBuffer();
		for(Integer id : idList){
			ids.append(id).append(",");
		}
		// drop the trailing comma
		if (ids.length() > 0) {
			ids.deleteCharAt(ids.toString().length()-1);
		}
		String query = MessageFormat.format("SELECT  * FROM {0} where {1} in ({2}) ",
				TABLE_NAME, KEY_ID, ids.toString());

		Cursor cursor = db.rawQuery(query, null);

		List<Book> list = new LinkedList<Book> ();
		while (cursor.moveToNext()) {
			Book c = beanFromCursor(cursor);
			list.add(c);
		}

		cursor.close();

		return list;
	}
	
	/**
	 * selectionArgs must hold one value, bound to the level placeholder; rows come highest rank
	 * first, and the caller closes the cursor.
	 */
	public Cursor queryAll(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String query = "SELECT  * FROM " + TABLE_NAME
				+ " where level =? order by rank desc";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, selectionArgs);

		return cursor;
	}

	/**
	 * values must contain id. A missing id becomes the text "null" through String.valueOf, which
	 * matches no row, so 0 is returned.
	 */
	public int update(ContentValues values) {

		SQLiteDatabase db = this.getWritableDatabase();
		int rows = db.update(TABLE_NAME, values, KEY_ID + " = ?",
				new String[] { String.valueOf(values.getAsInteger(KEY_ID)) });

		return rows;
	}

	public void delete(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME, KEY_ID + " = ?", new String[] { String.valueOf(id) });
		db.close();

	}

	/**
	 * Empties the table; BookProvider.bulkInsert calls this before refilling it.
	 */
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME, null, null);

	}

	/**
	 * Every KEY_ column must be present in the cursor. Price, discount_price and level are read as
	 * text, and buytimes and rank as ints.
	 */
	public static Book beanFromCursor(Cursor c) {

		Book d = new Book();
		d.setId(c.getInt(c.getColumnIndexOrThrow(KEY_ID)));
		d.setLevel(c.getString(c.getColumnIndexOrThrow(KEY_level)));
		d.setName(c.getString(c.getColumnIndexOrThrow(KEY_name)));
		d.setCover(c.getString(c.getColumnIndexOrThrow(KEY_cover)));
		d.setImage(c.getString(c.getColumnIndexOrThrow(KEY_image)));
		d.setPrice(c.getString(c.getColumnIndexOrThrow(KEY_price)));
		d.setDiscount_price(c.getString(c.getColumnIndexOrThrow(KEY_discount_price)));
		d.setBuytimes(c.getInt(c.getColumnIndexOrThrow(KEY_buytimes)));
		d.setDescription(c.getString(c.getColumnIndexOrThrow(KEY_description)));
		d.setRank(c.getInt(c.getColumnIndexOrThrow(KEY_rank)));

		return d;
	}

}

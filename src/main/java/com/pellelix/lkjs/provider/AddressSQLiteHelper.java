/*
 * Reads a level-partitioned word table and keeps three side tables (finished, errors and
 * favorites) that mark words by word_id. Each query* method builds raw SQL, binds the level as its
 * only argument and returns an open cursor. The matching get* method drains that cursor through
 * beanFromCursor into a list and then closes it. The insert* methods delete any existing mark for
 * the id before inserting, so repeated calls here leave one row per word_id. Each Address built
 * here carries only its id.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellelix.lkjs.model.Address;

import java.text.MessageFormat;
import java.util.ArrayList;

public class AddressSQLiteHelper extends SQLiteHelper {

	/**
	 * Main word table; every query filters it by its level column and links to the side tables
	 * through their word_id column.
	 */
	public static final String TABLE_NAME = "kjs_";
	public static final String TABLE_NAME_favorites = "favorites";
	public static final String TABLE_NAME_finished = "finished";
	public static final String TABLE_NAME_errors = "errors";

	// Words Table Columns names
	public static final String KEY_ID = "id";
	public static final String KEY_name = "name";
	public static final String KEY_pinyin = "pinyin";
	public static final String KEY_examples = "examples";
	public static final String KEY_meanings = "meanings";

	private Context mContext = null;

	public AddressSQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Returns all words of one level in id order; a level with no rows gives an empty list because
	 * the loop never runs.
	 */
	public ArrayList<Address> getAll(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryAll(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
	}

	/**
	 * The caller owns the returned cursor and must close it; the level is bound as its decimal
	 * text, e.g. 3 binds "3".
	 */
	public Cursor queryAll(int level) {
		String query = "SELECT  * FROM " + TABLE_NAME +" where level=?  order by id";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });

		return cursor;
	}

	/**
	 * Returns the next batch of at most ten unmarked words, lowest ids first. As insertFinished
	 * marks them, later calls move on to the following ids.
	 */
	public ArrayList<Address> getNotFinished(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryNotFinished(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
	}

	/**
	 * The NOT IN subquery excludes every id in the finished table, whatever its user_id.
	 */
	public Cursor queryNotFinished(int level) {
		String query = "SELECT  * FROM " + TABLE_NAME
				+ " where id not in (select word_id from " + TABLE_NAME_finished + ") and level=? order by id limit 10";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });
		System.out.println(query);
		return cursor;
	}
	
	/**
	 * Up to ten finished words of the level in random order, so repeated calls can return
	 * different sets.
	 */
	public ArrayList<Address> getFinished(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryFinished(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
	}

	public Cursor queryFinished(int level) {
		String query = "SELECT  * FROM " + TABLE_NAME
				+ " where id in (select word_id from " + TABLE_NAME_finished + ") and level=? order by RANDOM() limit 10";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });

		return cursor;
	}
	
	/**
	 * Every finished word of the level, with no limit; there is no order by, so the order is
	 * whatever SQLite yields.
	 */
	public ArrayList<Address> getAllFinished(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryAllFinished(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
	}
	
	public Cursor queryAllFinished(int level) {
		String query = "SELECT  * FROM " + TABLE_NAME
				+ " where id in (select word_id from " + TABLE_NAME_finished + ") and  level=? ";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });

		return cursor;
	}

	/**
	 * Every word of the level with no finished mark, with no limit and no ordering.
	 */
	public ArrayList<Address> getAllNotFinished(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryAllNotFinished(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
	}
	
	public Cursor queryAllNotFinished(int level) {
		String query = "SELECT  * FROM " + TABLE_NAME
				+ " where id not in (select word_id from " + TABLE_NAME_finished + ") and  level=? ";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });

		return cursor;
	}

	/**
	 * Three random words of the level, or fewer if the level has under three, chosen regardless of
	 * finished or error marks.
	 */
	public ArrayList<Address>  queryRandomThree(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryRandom3(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
		
	}
	
	public Cursor queryRandom3(int level) {
		String query = "SELECT  * FROM " + TABLE_NAME
				+ " where level=? order by RANDOM() limit 3";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });

		return cursor;
	}
	
	/**
	 * Favorite words of the level, sorted by descending favorites row id; the error list at
	 * getAllErrors uses the same join against the errors table.
	 */
	public ArrayList<Address> getAllFavorites(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryAllFavorites(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
	}

	public Cursor queryAllFavorites(int level) {
		String query = "SELECT  a.* FROM " + TABLE_NAME + " a, "
				+ TABLE_NAME_favorites + " b where a." + KEY_ID
				+ " =b.word_id  and  level=? order by b." + KEY_ID + " desc ";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });

		return cursor;
	}

	public ArrayList<Address> getAllErrors(int level) {
		ArrayList<Address> words = new ArrayList<Address>();

		Cursor cursor = queryAllErrors(level);

		while (cursor.moveToNext()) {
			Address w = beanFromCursor(cursor);
			words.add(w);
		}

		cursor.close();

		return words;
	}

	public Cursor queryAllErrors(int level) {
		String query = "SELECT  a.* FROM " + TABLE_NAME + " a, "
				+ TABLE_NAME_errors + " b where a." + KEY_ID
				+ " =b.word_id  and  level=? order by b." + KEY_ID + " desc ";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { level + "" });

		return cursor;
	}

	/**
	 * Deleting first makes a repeat call replace the mark instead of adding a second row; user_id
	 * is always stored as 0, and the database is closed afterwards.
	 */
	public void insertFinished(int id) {

		ContentValues values = new ContentValues();
		values.put("word_id", id);
		values.put("user_id", 0);

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME_finished, "word_id=?", new String[] { id + "" });
		db.insert(TABLE_NAME_finished, null, values);
		db.close();
	}

	/**
	 * Clears finished marks only for words of the given level, so marks in other levels stay; e.g.
	 * level 2 removes marks whose word_id belongs to a level-2 word.
	 */
	public void deleteFinished(int level) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME_finished, "word_id in (select id from "
				+ TABLE_NAME + " where level=? )", new String[] { level + ""  });
		db.close();
	}

	/**
	 * Same delete-then-insert as insertFinished, so each word has at most one error mark from this
	 * path.
	 */
	public void insertErrors(int id) {

		ContentValues values = new ContentValues();
		values.put("word_id", id);
		values.put("user_id", 0);

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME_errors, "word_id=?", new String[] { id + "" });
		db.insert(TABLE_NAME_errors, null, values);
		db.close();
	}

	/**
	 * Removes the error mark for one word id; nothing changes if none exists.
	 */
	public void deleteErrors(int id) {

		ContentValues values = new ContentValues();
		values.put("word_id", id);
		values.put("user_id", 0);

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME_errors, "word_id=?", new String[] { id + "" });
		db.close();
	}

	/**
	 * Replaces any existing favorite mark for the id with a fresh row.
	 */
	public void insertFavorites(int id) {

		ContentValues values = new ContentValues();
		values.put("word_id", id);
		values.put("user_id", 0);

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME_favorites, "word_id=?", new String[] { id + "" });
		db.insert(TABLE_NAME_favorites, null, values);
		db.close();
	}

	public void deleteFavorites(int id) {
		ContentValues values = new ContentValues();
		values.put("word_id", id);
		values.put("user_id", 0);

		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_NAME_favorites, "word_id=?", new String[] { id + "" });
		db.close();
	}

	/**
	 * Counts favorite rows for the id across all user_id values; one or more means true.
	 */
	public boolean isFavorites(int id) {
		boolean fav = false;

		SQLiteDatabase db = this.getReadableDatabase();
		String query = MessageFormat.format(
				"SELECT  count(*) FROM {0} a where word_id=?",
				TABLE_NAME_favorites);
		Cursor cursor = db.rawQuery(query, new String[] { id + "" });

		if (cursor != null && cursor.moveToFirst()) {
			fav = cursor.getInt(0) > 0;
		}
		cursor.close();

		return fav;
	}
	
	/**
	 * The join counts only marks whose word has the given level; when no row comes back the result
	 * is 0.
	 */
	public int countFinished(int level) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = MessageFormat.format(
				"SELECT  count(*) FROM {0} a, {1} b where a.word_id = b.id and b.level=?",
				TABLE_NAME_finished, TABLE_NAME);
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(level) });

		if (cursor != null && cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			cursor.close();
			return count;
		}
		cursor.close();

		return 0;
	}
	
	/**
	 * Reads only the id column. The cursor must include it, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	public static Address beanFromCursor(Cursor c) {

		Address d = new Address();
		d.setId(c.getInt(c.getColumnIndexOrThrow(KEY_ID)));

		return d;
	}

}

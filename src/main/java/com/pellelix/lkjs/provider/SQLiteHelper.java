/*
 * Base for every table helper here: all of them open the same kaojs.db at version 1 through
 * SQLiteAssetHelper, which copies the database from the app's assets.
 */
package com.pellelix.lkjs.provider;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class SQLiteHelper extends SQLiteAssetHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "kaojs.db";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

}

/*
 * Reads a region tree from kjs_region, where each row has a code, a name, a type and its parent's
 * code. The mappers turn type 'p' rows into Province, 'c' rows into City and 'd' rows into County.
 * The query methods follow parent_code downward, so loading a province also loads its cities and
 * every city's counties. queryAllName walks the other way, from a county code up through its city
 * to its province.
 */
package com.pellelix.lkjs.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yang.picker.address.City;
import com.yang.picker.address.County;
import com.yang.picker.address.Province;

import java.text.MessageFormat;
import java.util.ArrayList;

public class RegionSQLiteHelper extends SQLiteHelper {
	public static final String TABLE_NAME = "kjs_region";
	public static final String KEY_code = "CODE";
	public static final String KEY_parent_code = "PARENT_CODE";
	public static final String KEY_name = "NAME";
	public static final String KEY_type = "TYPE";
	private static final String TAG = "RegionSQLiteHelper";
	private Context mContext = null;
	public RegionSQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * Each step needs the previous lookup to find a row; an unknown code makes queryCounty return
	 * null, and the next line throws NullPointerException. The names are joined with no separator,
	 * so names A, B and C give ABC.
	 */
	public String queryAllName(String code){
		County county = queryCounty(code);
		City city = queryCity(county.getParent_code());
		Province province = queryProvince(city.getParent_code());
		return province.getAreaName()+city.getAreaName()+county.getAreaName();
	}
	public County queryCounty(String code){

		County item  = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// Matches on code alone without checking type, so any row with that code is mapped as a
		// County.
		String sql = MessageFormat.format("SELECT  * FROM {0} where {1}=? ",TABLE_NAME,KEY_code);
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(code)});
		if (cursor != null && cursor.moveToFirst()) {
			item = countyFromCursor(cursor);
			Log.i(TAG, "County : "+item.toString());

		}
		cursor.close();
		return item;
	}
	public City queryCity(String code){

		City item  = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = MessageFormat.format("SELECT  * FROM {0} where {1}=? ",TABLE_NAME,KEY_code);
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(code)});
		if (cursor != null && cursor.moveToFirst()) {
			item = cityFromCursor(cursor);
			Log.i(TAG, "City : "+item.toString());
			// Fills in the city's counties with one extra query keyed by the city's code.
			ArrayList<County> counties = querySubCounties(new String[]{item.getAreaId()});
			item.setCounties(counties);
		}
		cursor.close();
		return item;
	}

	public Province queryProvince(String code){

		Province item  = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = MessageFormat.format("SELECT  * FROM {0} where {1}=? ",TABLE_NAME,KEY_code);
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(code)});
		if (cursor != null && cursor.moveToFirst()) {
			item = provinceFromCursor(cursor);
			Log.i(TAG, "Province : "+item.toString());
			// Loading the cities also loads each city's counties, so this runs one query per city
			// on top of the city query.
			ArrayList<City> cities = querySubCities(new String[]{item.getAreaId()});
			item.setCities(cities);
		}
		cursor.close();
		return item;
	}
	public ArrayList<Province> queryAll(){
		ArrayList<Province> list = new ArrayList<Province>();
		// Top-level provinces are type 'p' rows with no parent code, sorted by code. With 2
		// provinces of 3 cities each, the loop runs 1 + 2 + 6 = 9 queries in all.
		String sql = "SELECT  * FROM "+TABLE_NAME+" where type ='p' and parent_code is null  order by code";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,null);
		while (cursor.moveToNext()) {
			Province item = provinceFromCursor(cursor);
			ArrayList<City> cities = querySubCities(new String[]{item.getAreaId()});
			item.setCities(cities);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public ArrayList<City> querySubCities(String[] selectionArgs){
		ArrayList<City> list = new ArrayList<City>();
		// selectionArgs must hold exactly one value, the parent province code.
		String sql = "SELECT  * FROM "+TABLE_NAME+" where type ='c' and parent_code=?  order by code ";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,selectionArgs);
		while (cursor.moveToNext()) {
			City city = cityFromCursor(cursor);
			ArrayList<County> counties = querySubCounties(new String[]{city.getAreaId()});
			city.setCounties(counties);
			list.add(city);
		}
		cursor.close();
		return list;
	}

	public ArrayList<County> querySubCounties(String[] selectionArgs) {
		ArrayList<County> list = new ArrayList<County>();
		// selectionArgs must hold exactly one value, the parent city code. Counties are leaves, so
		// no further queries run.
		String sql = "SELECT  * FROM "+TABLE_NAME+" where type ='d' and parent_code=?  order by code ";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,selectionArgs);
		while (cursor.moveToNext()) {
			County item = countyFromCursor(cursor);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * Only code and name are read; unlike the city and county mappers, parent_code is not copied.
	 */
	public static Province provinceFromCursor(Cursor c) {
		Province item = new Province();
		item.setAreaId(c.getString(c.getColumnIndexOrThrow(KEY_code)));
		item.setAreaName(c.getString(c.getColumnIndexOrThrow(KEY_name)));
		return item;
	}
	public static City cityFromCursor(Cursor c) {
		City item = new City();
		item.setAreaId(c.getString(c.getColumnIndexOrThrow(KEY_code)));
		item.setAreaName(c.getString(c.getColumnIndexOrThrow(KEY_name)));
		item.setParent_code(c.getString(c.getColumnIndexOrThrow(KEY_parent_code)));
		return item;
	}

	public static County countyFromCursor(Cursor c) {
		County item = new County();
		item.setAreaId(c.getString(c.getColumnIndexOrThrow(KEY_code)));
		item.setAreaName(c.getString(c.getColumnIndexOrThrow(KEY_name)));
		item.setParent_code(c.getString(c.getColumnIndexOrThrow(KEY_parent_code)));
		return item;
	}

}

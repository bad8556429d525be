/*
 * Reads and writes the course section table through the shared database helper it extends, turning
 * each row into a Section with beanFromCursor. Single reads and all writes go by primary key,
 * except deleteByCourseId, which clears every section of one course. queryAll returns an open
 * cursor, by default filtered on course id. query(String[]) is the list form, which drains that
 * cursor into Section objects and closes it.
 */
package com.pellelix.lkjs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.pellelix.lkjs.model.Section;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * 课程章节数据库CRUD操作
 *
 */
public class SectionSQLiteHelper extends SQLiteHelper {
	
	private static final String TAG = SectionSQLiteHelper.class.getSimpleName();

	/**
	 * Table and column names used by every statement here and by beanFromCursor; they are public
	 * so callers can build ContentValues and selections with the same keys.
	 */
	public static final String TABLE_NAME = "KJS_COURSE_SECTION";
	public static final String KEY_ID = "id";
	public static final String KEY_name = "name";
	public static final String KEY_description = "description";
	public static final String KEY_level = "level";
	public static final String KEY_rank = "rank";
	public static final String KEY_course_id = "course_id";
	public static final String KEY_parent_id = "parent_id";
	public static final String KEY_low_url = "low_url";
	public static final String KEY_mid_url = "mid_url";
	public static final String KEY_high_url = "high_url";

	private Context mContext = null;
	
	public SectionSQLiteHelper(Context context) {
		super(context);
		mContext = context;
	}
	
    /*
     * 从数据库游标构建对象
     */
    public static Section beanFromCursor(Cursor dbCursor) {
    	// The cursor must already sit on a row and carry all ten columns, because
    	// getColumnIndexOrThrow throws for any column that is absent; callers here pass a null
    	// projection so every column is present.
    	Section e = new Section();
        e.setId(dbCursor.getInt(dbCursor.getColumnIndexOrThrow(KEY_ID)));
        e.setName(dbCursor.getString(dbCursor.getColumnIndexOrThrow(KEY_name)));
        e.setDescription(dbCursor.getString(dbCursor.getColumnIndexOrThrow(KEY_description)));
        e.setLevel(dbCursor.getInt(dbCursor.getColumnIndexOrThrow(KEY_level)));
        e.setRank(dbCursor.getInt(dbCursor.getColumnIndexOrThrow(KEY_rank)));
        e.setCourse_id(dbCursor.getInt(dbCursor.getColumnIndexOrThrow(KEY_course_id)));
        e.setParent_id(dbCursor.getInt(dbCursor.getColumnIndexOrThrow(KEY_parent_id)));
        e.setLow_url(dbCursor.getString(dbCursor.getColumnIndexOrThrow(KEY_low_url)));
        e.setMid_url(dbCursor.getString(dbCursor.getColumnIndexOrThrow(KEY_mid_url)));
        e.setHigh_url(dbCursor.getString(dbCursor.getColumnIndexOrThrow(KEY_high_url)));
        
        return e;
    }
	
    /**
     * 插入一条记录
     * @param values
     */
    public void insert(ContentValues values) {
        Log.i(TAG, "insert:" + values.toString());

        // 获取数据库物理连接
        SQLiteDatabase db = getWritableDatabase();

        // 执行SQL语句
        db.insert(TABLE_NAME, null, values);

        // the database stays open: cursors that queryAll handed out still read from it
    }
	
    /**
     * 按主键查询
     * @param id
     * @return
     */
    public Section query(int id) {
    	Section entity = null;

        SQLiteDatabase db = getReadableDatabase();
        // The equality on id matches at most one row, so the descending order has no effect on
        // which row comes first.
        String SQL = MessageFormat.format("SELECT  * FROM {0} where {1}=? order by {2} desc", TABLE_NAME, KEY_ID, KEY_ID);
        Cursor cursor = db.rawQuery(SQL, new String[]{ String.valueOf(id) });
        // moveToFirst is false on an empty result, so an unknown id leaves entity null and the
        // method returns null.
        if(cursor != null && cursor.moveToFirst()){
        	entity = beanFromCursor(cursor);
            Log.i(TAG, "document:" + entity.toString());
        }
        cursor.close();

        return entity;
    }
	

    /**
     * With a null selection the filter defaults to course_id=?, so selectionArgs must then hold
     * exactly one value; a caller-supplied selection replaces that filter entirely. The caller
     * owns the returned cursor and must close it.
     */
    public Cursor queryAll(String[] columns, String selection, String[] selectionArgs, String orderBy) {
    	String where = KEY_course_id + "=?";
    	if(selection != null) {
    		where = selection;
    	}
    	
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_NAME);
        // Strict mode has the builder check the assembled query before running it.
        builder.setStrict(true);
        Cursor cursor = builder.query(db, columns, where, selectionArgs, null, null, orderBy);
        
        return cursor;
    }

    /**
     * 按课程ID检索章节信息
     * @return
     */
    public List<Section> query(String[] selectionArgs) {
    	// For example, selectionArgs {"12"} becomes WHERE course_id=12 with no ORDER BY, so
    	// sections arrive in whatever order SQLite returns them.
    	List<Section> list = new LinkedList<Section>();

        // A null projection and null selection select every column of the rows of the one course
        // given in selectionArgs.
        Cursor cursor = queryAll(null, null, selectionArgs, null);
        while (cursor.moveToNext()) {
        	Section c = beanFromCursor(cursor);
            list.add(c);
        }
        cursor.close();
        
        return list;
    }

    /**
     * 修改一条记录
     * @param values
     */
    public int update(ContentValues values) {

        // 获取数据库物理连接
        SQLiteDatabase db = getWritableDatabase();

        // 执行SQL语句
        int count = db.update(TABLE_NAME, //表名
                values, //更新哪些栏目
                KEY_ID + " = ?", //更新哪一行
                new String[] { String.valueOf(values.getAsInteger(KEY_ID)) }); //占位符的值

        // the database stays open: cursors that queryAll handed out still read from it

        return count; //返回影响的行数
    }

    /**
     * 按课程ID删除章节信息
     * @param values
     * @return
     */
    public int deleteByCourseId(ContentValues values) {
    	
        // 获取数据库物理连接
        SQLiteDatabase db = getWritableDatabase();

        // 执行SQL语句, 影响到的行数
        int count = db.delete(TABLE_NAME, KEY_course_id + "=?", 
        		new String[] { String.valueOf(values.getAsInteger(KEY_course_id)) } );

        // the database stays open: cursors that queryAll handed out still read from it
        
        return count;
    }
    
    
    /**
     * 删除一条记录
     * @param id
     */
    public void delete(int id) {

        // 获取数据库物理连接
        SQLiteDatabase db = getWritableDatabase();

        // 执行SQL语句
        db.delete(TABLE_NAME, 
        		KEY_ID + " = ?", 
        		new String[] { String.valueOf(id) } );

        // close db connection
        db.close();
    }
	
}

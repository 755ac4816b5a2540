/*
 * Exposes the draft table through a content provider. A URI for the whole table (code 1) or for
 * one row by numeric id (code 2) is routed to SQLite through the helper created in onCreate.
 * Queries limit columns to a fixed projection map and default to newest-first order, and each
 * cursor watches its URI for changes. Inserts fill missing columns with defaults and notify the
 * new row's URI, while updates and deletes notify the URI they were called with; any other URI
 * throws IllegalArgumentException.
 */
package com.mivevik.videoediting.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mivevik.videoediting.activity.MyApplication;

import java.util.HashMap;

public class DraftProvider extends ContentProvider {
	
	private DraftDatabaseHelper dbHelper;
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	private static HashMap<String, String> projectionMap;  //用于保存投影（返回给客户端的字段）
	
	static{
		//uri匹配模式分为精确匹配和模糊匹配，精确匹配就是说整个Uri地址跟你指定的格式完全一样，
		//模糊匹配是用*或者#来代替一个文本，*代表任意的文本，#代表是数字，当你希望查询某个记录的时候需要用到模糊匹配
		uriMatcher.addURI(DraftContract.AUTHORITY, DraftContract.Draft.TABLE_NAME, 1);
		// The # wildcard matches only digits, so code 2 guarantees that path segment 1 is a
		// number, which the methods below append directly to their WHERE clauses.
		uriMatcher.addURI(DraftContract.AUTHORITY, DraftContract.Draft.TABLE_NAME + "/#", 2);
		
		// Every allowed column maps to itself. A requested column missing from this map makes the
		// query throw, and a null projection returns all five columns.
		projectionMap = new HashMap<String, String>();
		projectionMap.put(DraftContract.Draft._ID, DraftContract.Draft._ID);
		projectionMap.put(DraftContract.Draft.NAME, DraftContract.Draft.NAME);
		projectionMap.put(DraftContract.Draft.DURATION, DraftContract.Draft.DURATION);
		projectionMap.put(DraftContract.Draft.CREATETIME, DraftContract.Draft.CREATETIME);
		projectionMap.put(DraftContract.Draft.PATH, DraftContract.Draft.PATH);
	}
	
	/*
	 * 在onCreate中创建数据库帮助类
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DraftDatabaseHelper(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();  //用于构造SQL查询的语句
		queryBuilder.setTables(DraftContract.Draft.TABLE_NAME);
		// Strict mode makes the builder also validate the caller's selection, which is combined
		// with the id clause appended below.
		queryBuilder.setStrict(true);
		
		switch(uriMatcher.match(uri)){
		case 1:
			queryBuilder.setProjectionMap(projectionMap);
			break;
		case 2:
			queryBuilder.setProjectionMap(projectionMap);
			// For a URI ending in draft/7, getPathSegments() is [draft, 7], so the clause is
			// _id=7, ANDed with any caller selection.
			queryBuilder.appendWhere(DraftContract.Draft._ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		String orderBy;
	
		// A null or empty sort order falls back to createtime desc, so the newest draft comes
		// first.
		if(TextUtils.isEmpty(sortOrder)){   
			orderBy = DraftContract.Draft.DEFAULT_SORT_ORDER;   //默认的排序方式
		}else{
			orderBy = sortOrder;
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor mCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
		//监听该uri对应内容的变化
		mCursor.setNotificationUri(MyApplication.getInstance().getContentResolver(), uri);
		
		return mCursor;
	}
	
	@Override
     public String getType(Uri uri) {
		//将URI模式映射到MIME类型（描述内容类型的字符串）
    	/**
    	 * eg:
    	 * "vnd.android.cursor.dir/vnd.mideo.demo" 返回多项数据的列表
    	 * "vnd.android.cursor.item/vnd.mideo.demo" 返回单项数据
    	 */
         switch (uriMatcher.match(uri)) {
         case 1:
        	 return "vnd.android.cursor.dir/vnd.mideo.demo";   
         case 2:
        	 return "vnd.android.cursor.item/vnd.mideo.demo";   
         default:
             throw new IllegalArgumentException("Unknown URI " + uri);
         }
     }
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Log.i("DraftProvider", "sUriMatcher.match(uri) = " + uriMatcher.match(uri));
		// Inserts are accepted only on the table URI; an id URI is rejected because SQLite chooses
		// the id.
		if(uriMatcher.match(uri) != 1){
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		ContentValues values;
		if(initialValues != null){
			// The caller's values are copied so the defaults added below do not alter the object
			// it passed in.
			values = new ContentValues(initialValues);  //复制
		}
		else{
			values = new ContentValues();  //实例化
		}
		// Missing columns get an empty string or zero, so a row inserted with no values stores no
		// NULL in name, duration, createtime or path.
		if(!values.containsKey(DraftContract.Draft.NAME)){
			values.put(DraftContract.Draft.NAME, "");
		}
		
		if(!values.containsKey(DraftContract.Draft.DURATION)){
			values.put(DraftContract.Draft.DURATION, 0);
		}
		
		if(!values.containsKey(DraftContract.Draft.CREATETIME)){
			values.put(DraftContract.Draft.CREATETIME, 0);
		}
		
		if(!values.containsKey(DraftContract.Draft.PATH)){
			values.put(DraftContract.Draft.PATH, "");
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
         
		long rowId = db.insert(DraftContract.Draft.TABLE_NAME, DraftContract.Draft.NAME, values);
		
		// db.insert returns -1 on failure, and any non-positive id ends in SQLException. On
		// success the table URI gets the id appended, so row 12 yields draft/12.
		if(rowId > 0){
			Uri draftUri = ContentUris.withAppendedId(DraftContract.Draft.contentUri , rowId);
			
			//通知已注册监听的观察者数据已变化
			MyApplication.getInstance().getContentResolver().notifyChange(draftUri, null);
			
			return draftUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	
    @Override
     public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         int count;
         switch (uriMatcher.match(uri)) {
             case 1:
                 count = db.update(DraftContract.Draft.TABLE_NAME, values, where, whereArgs);
                 break;
             case 2:
                 String draftId = uri.getPathSegments().get(1);
                 // The id clause is joined with the caller's where in parentheses: id 5 with
                 // name=? gives _id=5 AND (name=?).
                 count = db.update(DraftContract.Draft.TABLE_NAME, values, DraftContract.Draft._ID + "=" + draftId
                         + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
             default:
                 throw new IllegalArgumentException("Unknown URI " + uri);
         }
         // Observers are notified even when no row matched and count is 0.
         MyApplication.getInstance().getContentResolver().notifyChange(uri, null);
         return count;
     }

     @Override
     public int delete(Uri uri, String where, String[] whereArgs) {
         SQLiteDatabase db = dbHelper.getWritableDatabase();
         int count;
         switch (uriMatcher.match(uri)) {
             case 1:
                 count = db.delete(DraftContract.Draft.TABLE_NAME, where, whereArgs);
                 break;
             case 2:
                 String draftId = uri.getPathSegments().get(1);
                 count = db.delete(DraftContract.Draft.TABLE_NAME, DraftContract.Draft._ID + "=" + draftId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
             default:
                 throw new IllegalArgumentException("Unknown URI " + uri);
         }
         MyApplication.getInstance().getContentResolver().notifyChange(uri, null);
         return count;
     }
	
}

/*
 * Creates and upgrades the SQLite database behind the draft provider, with one table whose name
 * and columns all come from DraftContract.
 */
package com.mivevik.videoediting.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DraftDatabaseHelper extends SQLiteOpenHelper {
	
	public DraftDatabaseHelper(Context context) {
		super(context, DraftContract.DATABASE_NAME, null,
				DraftContract.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID is declared INTEGER PRIMARY KEY, so SQLite assigns it as the row id whenever an
		// insert leaves it unset.
		db.execSQL("CREATE TABLE "
				+ DraftContract.Draft.TABLE_NAME
				+ " ("
				+ DraftContract.Draft._ID
				+ " INTEGER PRIMARY KEY,"
				+ DraftContract.Draft.NAME
				+ " TEXT,"
				+ DraftContract.Draft.DURATION
				+ " INTEGER,"
				+ DraftContract.Draft.CREATETIME
				+ " INTEGER,"
				+ DraftContract.Draft.PATH
				+ " TEXT"
				+ ");");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored draft before the empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + DraftContract.Draft.TABLE_NAME);
		onCreate(db);			
	}


}

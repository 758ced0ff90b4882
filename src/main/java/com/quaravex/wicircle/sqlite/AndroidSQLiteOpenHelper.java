/*
 * Creates and opens the local SQLite file holding a single WiQuan table, whose rows
 * DatabaseManager reads and writes; the table is built on first open with an autoincrement id plus
 * one column, declared String, per record field.
 */
package com.quaravex.wicircle.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AndroidSQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DBNAME = "WiQuan.db";   
	public static final int VERSION = 1; 
	private static final String CREATETABLE = "CREATE TABLE WiQuan(id integer primary key autoincrement,wiquanid String,name String,icon String,intro String,addtime String,starttime String,endtime String,nickname String)";
    public AndroidSQLiteOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) { 
		db.execSQL(CREATETABLE);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}

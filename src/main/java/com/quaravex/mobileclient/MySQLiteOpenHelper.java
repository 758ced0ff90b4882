/*
 * Creates and opens a local SQLite database holding one table of message records. The column names
 * are public static strings so other code can use the same names in queries. ID is an integer
 * primary key and every other column is stored as TEXT.
 */
package com.quaravex.mobileclient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "msgs.db";
	public static final String TABLE_NAME = "msgs";
	private static int DATABASE_VERSION = 1;

	/**
	 * These names feed the CREATE statement, and onCreate runs only when the database file does
	 * not yet exist, so a rename here reaches only newly created databases.
	 */
	public static String ID = "ID";
	public static String Title = "Title";
	public static String CateId = "CateId";
	public static String Cate2Id = "Cate2Id";
	public static String IsInline = "IsInline";
	public static String StartTime = "StartTime";
	public static String EndTime = "EndTime";
	public static String Price = "Price";
	public static String PraiseCount = "PraiseCount";
	public static String CollectCount = "CollectCount";
	public static String Intro = "Intro";
	public static String Contents = "Contents";
	public static String BusinessInfo = "BusinessInfo";
	public static String Address = "Address";
	public static String Imgs = "Imgs";
	public static String ImgTags = "ImgTags";
	public static String Videos = "Videos";
	public static String VideoTags = "VideoTags";

	public MySQLiteOpenHelper(Context context) {
		// With version fixed at 1, onUpgrade is never triggered for an existing file.
		super(context, DATABASE_NAME, null, MySQLiteOpenHelper.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In SQLite an INTEGER PRIMARY KEY column is an alias for the rowid, so ID values are
		// unique integers and inserting an existing ID fails.
		String createTabeleSql = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "("
				+ ID
				+ " INTEGER PRIMARY KEY UNIQUE,"
				+ Title
				+ " TEXT, "
				+ CateId
				+ " TEXT, "
				+ Cate2Id
				+ " TEXT, "
				+ IsInline
				+ " TEXT, "
				+ StartTime
				+ " TEXT, "
				+ EndTime
				+ " TEXT, "
				+ Price
				+ " TEXT, "
				+ PraiseCount
				+ " TEXT, "
				+ CollectCount
				+ " TEXT, "
				+ Intro
				+ " TEXT, "
				+ Contents
				+ " TEXT, "
				+ BusinessInfo
				+ " TEXT, "
				+ Address
				+ " TEXT, "
				+ Imgs
				+ " TEXT, "
				+ ImgTags
				+ " TEXT, "
				+ Videos
				+ " TEXT, "
				+ VideoTags + " TEXT );";
		db.execSQL(createTabeleSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The existing table is kept as is on a version change; only a warning with both version
		// numbers is logged.
		Log.w("DATABASE-UPDATE", "old:" + oldVersion + " + new:" + newVersion);
	}

}

/*
 * Stores and reads WiQuan records through AndroidSQLiteOpenHelper. Every method follows the same
 * cycle: ask the helper for a database, check that it is open, run one SQL statement with bound
 * arguments, and close it again, so no connection is held between calls. add writes every field
 * except nickname, which stays NULL until update sets it. getWiQuanDatas maps each row back into a
 * WiQuanData.
 */
package com.quaravex.wicircle.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作类，实现与Sqlite 数据库的交互
 * 
 */
public class DatabaseManager {
  private static final String TAG = "DatabaseManager";
  /**
   * One helper serves every call; each method opens and closes its own database handle through it.
   */
  private AndroidSQLiteOpenHelper dbHelper; 
  /** 
   * 构造函数
   * @param context 
   */ 
  public DatabaseManager(Context context) {   
	  dbHelper = new AndroidSQLiteOpenHelper(context);   
  } 
  /**
   * No nickname is inserted, so a new row reads back with a null nickname. wiquanid is not unique
   * in the schema, so adding the same id twice gives two rows.
   */
  public void add(String wiquanid,String name,String icon,String intro,String addtime,String starttime,String endtime) {		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If the handle is not open, the statement is skipped without any error.
		if ( db.isOpen() ) {
			db.execSQL("insert into WiQuan (wiquanid,name,icon,intro,addtime,starttime,endtime) values (?,?,?,?,?,?,?)", new Object[]{wiquanid,name,icon,intro,addtime,starttime,endtime});
			db.close();
		}
	}
  /**
   * Removes every row with this wiquanid, including duplicates; an unknown id changes nothing.
   */
  public void delete(String wiquanid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if ( db.isOpen() ) {
			db.execSQL("delete from WiQuan where wiquanid =?", new Object[]{wiquanid});
			db.close();
		}
	}
  /**
   * Empties the whole table. The autoincrement counter is kept, so later ids continue from the old
   * maximum.
   */
  public void delete() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if ( db.isOpen() ) {
			db.execSQL("delete from WiQuan");
			db.close();
		}
	}
  /**
   * Sets the nickname on every row whose wiquanid matches; with no match, no row changes.
   */
  public void update(String wiquanid,String nickname) {		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if ( db.isOpen() ) {
			db.execSQL("update WiQuan set nickname=? where wiquanid=?", new Object[]{nickname,wiquanid});
			db.close();
		}
	}
  /**
   * Returns null if the database could not be opened, and an empty list if the table has no rows.
   */
  public List<WiQuanData> getWiQuanDatas() {
		List<WiQuanData> wiQuanDatas = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if ( db.isOpen() ) {
			wiQuanDatas = new ArrayList<WiQuanData>();
			Cursor cursor = db.rawQuery("select * from WiQuan", null);			
			while ( cursor.moveToNext() ) {
				WiQuanData wiquan = new WiQuanData();
				// Column indices are looked up by name, so the mapping does not depend on column
				// order in "select *".
				int wiquanidindex = cursor.getColumnIndex("wiquanid");
				int nameindex = cursor.getColumnIndex("name");
				int iconindex = cursor.getColumnIndex("icon");
				int introindex = cursor.getColumnIndex("intro");
				int addtimeindex=cursor.getColumnIndex("addtime");
				int starttimeindex=cursor.getColumnIndex("starttime");
				int endtimeindex=cursor.getColumnIndex("endtime");
				int nicknameindex=cursor.getColumnIndex("nickname");
				
				// getString returns null for NULL cells, e.g. nickname on a row that update never
				// touched.
				String wiquanid = cursor.getString(wiquanidindex);
				String name = cursor.getString(nameindex);
				String icon = cursor.getString(iconindex);
				String intro = cursor.getString(introindex);
				String addtime = cursor.getString(addtimeindex);
				String starttime = cursor.getString(starttimeindex);
				String endtime = cursor.getString(endtimeindex);
				String nickname = cursor.getString(nicknameindex);

				wiquan.setWiquanid(wiquanid);
				wiquan.setName(name);
				wiquan.setIcon(icon);
				wiquan.setIntro(intro);
				wiquan.setAddtime(addtime);
				wiquan.setStarttime(starttime);
				wiquan.setEndtime(endtime);
				wiquan.setNickname(nickname);
				wiQuanDatas.add(wiquan);
			}  
			cursor.close();
			db.close();
		}
		return wiQuanDatas;
	}


}

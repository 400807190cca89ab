/*
 * Keeps a single access-time string in a one-row SQLite table inside xsync.db. open must run
 * before the create, update, delete or fetch methods, because they all use the database handle set
 * there. close releases the helper. Every row operation targets the fixed ROW_ID.
 */
package com.talsara.xsync.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XSyncDbAdapter {

	public static final String KEY_ID    = "_id";
	public static final String KEY_ACCESS = "access";
	
	private static final String DATABASE_NAME  = "xsync.db";
	private static final String DATABASE_TABLE = "xsync_tbl_access";
	private static final int DATABASE_VERSION  = 1;
	private static final int ROW_ID = 1;
	
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + "( " +
			"\t" + KEY_ID + " integer primary key, " +
			"\t" + KEY_ACCESS + " text not null); ";
	
	private Context ctx         = null;
	private DatabaseHelper dbHelper    = null;
	private SQLiteDatabase xSyncDb = null;
	
	
	public XSyncDbAdapter(Context ctx) {
		this.ctx = ctx;
	}
	
	protected void close() {
		if(dbHelper != null) {
			dbHelper.close();
		}
	}
	
	/**
	 * Because the id is fixed, a second insert conflicts with the existing row, and
	 * SQLiteDatabase.insert then returns -1 instead of a row id.
	 */
	protected long createAccessTime(String accessTime) {
		ContentValues dataMap = new ContentValues();

		dataMap.put(KEY_ID, ROW_ID);
		dataMap.put(KEY_ACCESS, accessTime);		

		return xSyncDb.insert(DATABASE_TABLE, null, dataMap);
	}
	
	protected boolean deleteAccessTime() {
		return (xSyncDb.delete(DATABASE_TABLE, KEY_ID + "=" + ROW_ID, null) > 0);
	}
	
	protected Cursor fetchAllAccessTime() {		
		return xSyncDb.query(DATABASE_TABLE, 
				new String[] {KEY_ID, KEY_ACCESS}, 
				null, 
				null, 
				null, 
				null, 
				null);		
	}
	
	protected void open() {		
		  dbHelper = new DatabaseHelper(ctx);
		  xSyncDb  = dbHelper.getWritableDatabase();
	}

	/**
	 * Returns false when no row exists yet; createAccessTime is then needed to insert one.
	 */
	protected boolean updateAccessTime(String accessTime) {
		ContentValues dataMap = new ContentValues();
		
		dataMap.put(KEY_ACCESS, accessTime);

		return (xSyncDb.update(DATABASE_TABLE, dataMap, KEY_ID + "=" + ROW_ID, null) > 0);
	}

	class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			  db.execSQL(DATABASE_CREATE);	
		}

		/**
		 * Upgrading drops and recreates the table, so any stored access time is lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
}

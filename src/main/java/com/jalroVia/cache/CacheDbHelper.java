/*
 * Owns the one SQLite database holding the response cache and the per-item status table.
 * getInstance lazily creates a single helper per process, and the constructor opens the writable
 * database at once, so onCreate or onUpgrade runs during the first getInstance and getDatabase
 * afterwards returns that open handle.
 */
package com.jalroVia.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "netcache.db";
	private static final int DB_VERSION = 3;

	public static final String TABLE_CACHE = "cache";
	public static final String TABLE_STATUS = "status";

	public static final String COLUMN_ID = "_id";

	private static final String SQL_CREATE_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + " ( "
			+ COLUMN_ID + " VARCHAR PRIMARY KEY," + "value VARCHAR,"
			+ "time VARCHAR);";

	private final static String SQL_CREATE_STATUS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_STATUS
			+ " ( "
			+ COLUMN_ID
			+ " VARCHAR,"
			+ "status_type INTEGER,"
			+ "visit_time VARCHAR,"
			+ "read INTEGER,"
			+ "PRIMARY KEY(" + COLUMN_ID + ", status_type));";

	private static CacheDbHelper instance = null;

	/**
	 * Synchronized so two threads making the first call still share one helper and one open
	 * database.
	 */
	public synchronized static CacheDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CacheDbHelper(context);
		}
		return instance;
	}

	private SQLiteDatabase database = null;
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	private CacheDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here means getDatabase never returns null once an instance exists.
		database = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_CACHE_TABLE);
		db.execSQL(SQL_CREATE_STATUS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 database gets the status table straight in the current schema, so it needs
		// no version 3 step.
		if (oldVersion < 2) {
			// VERSION 1 -> VERSION 2: 新增status表
			db.execSQL(SQL_CREATE_STATUS_TABLE);
		} else if (oldVersion < 3) {
			// VERSION 2 -> VERSION 3: status表的主键改为(_id, status_type)，已有的行保留
			db.execSQL("ALTER TABLE " + TABLE_STATUS + " RENAME TO " + TABLE_STATUS + "_v2");
			db.execSQL(SQL_CREATE_STATUS_TABLE);
			// SELECT * copies by column position, so the renamed table's columns must line up with
			// the new table's order.
			db.execSQL("INSERT INTO " + TABLE_STATUS + " SELECT * FROM " + TABLE_STATUS + "_v2");
			db.execSQL("DROP TABLE " + TABLE_STATUS + "_v2");
		}
	}

}

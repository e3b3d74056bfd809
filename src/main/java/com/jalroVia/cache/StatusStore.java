/*
 * Records per-item flags and visit times in the status table of the shared CacheDbHelper database.
 * Read and starred flags are rows keyed by item id and a status type, each holding a read value of
 * 1. checkAndUpdateVisit, touchVisitTime, setVisitTime and clearVisitTime select rows by id alone
 * and update visit_time on every row of that id, whatever the type. Visit times are stored as
 * seconds since the epoch; clearVisitTime stores an empty string, which the next
 * checkAndUpdateVisit counts as a new visit.
 */
package com.jalroVia.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalroVia.logging.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Per-item flags in the status table. _id and status_type together are the primary key, so an id
 * holds one row of each status_type. Inserting a type the id already has is rejected, and insert
 * returns -1.
 */
public class StatusStore {
	/**
	 * Values of the status_type column, part of the primary key together with _id.
	 */
	public static final int STATUS_READ = 0;
	public static final int STATUS_STARRED = 1;
	public static final int STATUS_VISITED = 2;

	public static HashMap<String, Boolean> queryReadStates(Context context, List<String> itemIdList) {
		return queryReadStatesOfType(context, itemIdList, STATUS_READ);
	}

	public static void markRead(Context context, String itemId) {
		insertStatusIfAbsent(context, itemId, STATUS_READ);
	}

	public static void markStarred(Context context, String itemId) {
		insertStatus(context, itemId, STATUS_STARRED);
	}

	public static void unmarkStarred(Context context, String itemId) {
		deleteStatus(context, itemId, STATUS_STARRED);
	}

	public static HashMap<String, Integer> queryStarred(Context context) {
		return queryStatusOfType(context, STATUS_STARRED);
	}

	/**
	 * The returned map has entries only for ids that have a row of this type; ids without one are
	 * absent, not false.
	 */
	private static HashMap<String, Boolean> queryReadStatesOfType(Context context, List<String> itemIds, int type) {
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		Cursor c = null;
		if (itemIds != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("(");

			List<String> args = new ArrayList<String>();
			// One placeholder per id: ids "a" and "b" give "(?,?)" with arguments ["a","b"]; a
			// null id is bound as the text "null".
			for (String itemId : itemIds) {
				builder.append("?,");
				args.add(String.valueOf(itemId));
			}
			// For an empty list this removes the opening parenthesis instead, the query throws,
			// and the catch returns the empty map.
			builder.deleteCharAt(builder.length() - 1);
			builder.append(")");

			String selection = " WHERE _id IN " + builder.toString() + " AND status_type=" + type;
			try {
				CacheDbHelper dbHelper = CacheDbHelper.getInstance(context);
				c = dbHelper.getDatabase().rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_STATUS + selection,
						args.toArray(new String[0]));

				while (c.moveToNext()) {
					boolean read = c.getInt(c.getColumnIndex("read")) != 0;
					map.put(c.getString(c.getColumnIndex("_id")), read);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
		}
		return map;
	}

	private static void insertStatusIfAbsent(Context context, String itemId, int type) {
		String selection = " WHERE _id=? AND status_type=" + type;
		Cursor cursor = null;
		try {
			CacheDbHelper dbHelper = CacheDbHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getDatabase();
			cursor = db.rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_STATUS + selection,
					new String[] { String.valueOf(itemId) });
			// Inserts only when no row of this type exists, so an existing row keeps its read
			// value and visit_time.
			if (!cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put(STATUS.COLUMN_ID, itemId);
				values.put(STATUS.COLUMN_TYPE, type);
				values.put("read", 1);
				values.put("visit_time", String.valueOf(System.currentTimeMillis() / 1000));
				db.insert(CacheDbHelper.TABLE_STATUS, "", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Maps every id with a row of this type to its read column value.
	 */
	private static HashMap<String, Integer> queryStatusOfType(Context context, int type) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Cursor c = null;
		try {
			CacheDbHelper dbHelper = CacheDbHelper.getInstance(context);
			SQLiteDatabase db = dbHelper.getDatabase();

			c = db.query(CacheDbHelper.TABLE_STATUS, new String[] { STATUS.COLUMN_ID, "read" }, STATUS.COLUMN_TYPE + "="
					+ type, null, null, null, null);
			while (c.moveToNext()) {
				int read = c.getInt(c.getColumnIndex("read"));
				map.put(c.getString(c.getColumnIndex("_id")), read);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return map;
	}

	/**
	 * Does not check for an existing row first; a duplicate is left to the primary key.
	 */
	private static void insertStatus(Context context, String itemId, int type) {
		try {
			CacheDbHelper cacheDbHelper = CacheDbHelper.getInstance(context);
			SQLiteDatabase db = cacheDbHelper.getDatabase();
			ContentValues values = new ContentValues();
			values.put(STATUS.COLUMN_ID, itemId);
			values.put(STATUS.COLUMN_TYPE, type);
			values.put("read", 1);
			db.insert(CacheDbHelper.TABLE_STATUS, "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void deleteStatus(Context context, String itemId, int type) {
		try {
			CacheDbHelper cacheDbHelper = CacheDbHelper.getInstance(context);
			SQLiteDatabase db = cacheDbHelper.getDatabase();
			// Removes only the row matching both id and type, so other flags of the same id stay.
			db.delete(CacheDbHelper.TABLE_STATUS, STATUS.COLUMN_ID + "=? and " + STATUS.COLUMN_TYPE + "=?", new String[] {
					itemId, String.valueOf(type) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the visit counts as new and then stamps visit_time with the current
	 * seconds. The first row found for the id decides, whatever its type. With a stored 1000 and
	 * the default limit, a call at 2900 gives a gap of 1900, above 1800, so it returns true and
	 * stores 2900; at 2500 the gap is 1500 and it returns false without writing. A gap of exactly
	 * the limit is not new.
	 */
	public static boolean checkAndUpdateVisit(Context context, String itemId, String expire) {
		try {
			CacheDbHelper cacheDbHelper = CacheDbHelper.getInstance(context);
			SQLiteDatabase db = cacheDbHelper.getDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_STATUS + " WHERE " + STATUS.COLUMN_ID + "=?",
					new String[] { String.valueOf(itemId) });
			boolean isNewVisit;
			if (cursor.moveToNext()) {
				String visit_time = cursor.getString(cursor.getColumnIndex(STATUS.COLUMN_VISIT_TIME));
				// A null or empty visit_time, as left by clearVisitTime, counts as new.
				if (TextUtils.isEmpty(visit_time)) {
					isNewVisit = true;
					ContentValues values = new ContentValues();
					long currentSeconds = System.currentTimeMillis() / 1000;
					cursor.close();

					values.put(STATUS.COLUMN_VISIT_TIME, String.valueOf(currentSeconds));
					db.update(CacheDbHelper.TABLE_STATUS, values, STATUS.COLUMN_ID + "=?", new String[] { itemId });
					LogUtil.debugTagged("", "itemid update " + itemId + "currentSeconds is " + currentSeconds);
				} else {
					// A non-numeric visit_time or expire throws here, and the catch returns true.
					long visit_time_long = Long.valueOf(visit_time);
					long currentSeconds = System.currentTimeMillis() / 1000;
					long timeGap = currentSeconds - visit_time_long;

					cursor.close();
					LogUtil.debugTagged("", "timeGap is " + timeGap + "visit_time is " + visit_time + "currentSeconds is "
							+ currentSeconds);
					// 默认间隔1800秒
					if (timeGap > Long.valueOf(TextUtils.isEmpty(expire) ? "1800" : expire)) {
						isNewVisit = true;
						ContentValues values = new ContentValues();
						values.put(STATUS.COLUMN_VISIT_TIME, String.valueOf(currentSeconds));
						db.update(CacheDbHelper.TABLE_STATUS, values, STATUS.COLUMN_ID + "=?", new String[] { itemId });
						LogUtil.debugTagged("", "itemid update " + itemId + "currentSeconds is " + currentSeconds);
					} else {
						isNewVisit = false;
					}
				}
			} else {
				// With no row for the id, a STATUS_VISITED row is created holding the current
				// seconds.
				isNewVisit = true;
				cursor.close();
				ContentValues values = new ContentValues();
				values.put(STATUS.COLUMN_ID, itemId);
				values.put(STATUS.COLUMN_TYPE, STATUS_VISITED);
				values.put("read", 1);
				values.put(STATUS.COLUMN_VISIT_TIME, System.currentTimeMillis() / 1000);
				db.insert(CacheDbHelper.TABLE_STATUS, "", values);
				LogUtil.debugTagged("", "timeGap is null");
			}
			return isNewVisit;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Returns an empty string when the id has no row; otherwise the first row's visit_time, which
	 * may be null.
	 */
	public static String getVisitTime(Context context, String itemId) {
		CacheDbHelper cacheDbHelper = CacheDbHelper.getInstance(context);
		SQLiteDatabase db = cacheDbHelper.getDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_STATUS + " WHERE " + STATUS.COLUMN_ID + "=?",
				new String[] { String.valueOf(itemId) });
		String visit_time = "";
		if (cursor.moveToNext()) {
			visit_time = cursor.getString(cursor.getColumnIndex(STATUS.COLUMN_VISIT_TIME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return visit_time;
	}

	/**
	 * Updates existing rows only; an id with no row gets none.
	 */
	public static void touchVisitTime(Context context, String itemId) {
		CacheDbHelper cacheDbHelper = CacheDbHelper.getInstance(context);
		SQLiteDatabase db = cacheDbHelper.getDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_STATUS + " WHERE " + STATUS.COLUMN_ID + "=?",
				new String[] { String.valueOf(itemId) });

		if (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			long currentSeconds = System.currentTimeMillis() / 1000;
			values.put(STATUS.COLUMN_VISIT_TIME, String.valueOf(currentSeconds));
			db.update(CacheDbHelper.TABLE_STATUS, values, STATUS.COLUMN_ID + "=?", new String[] { itemId });
			LogUtil.debugTagged("", "update itemid update " + itemId + "currentSeconds is " + currentSeconds);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Stores the caller's string unchanged and only when a row exists; checkAndUpdateVisit later
	 * parses it as seconds.
	 */
	public static void setVisitTime(Context context, String itemId, String visit_time) {
		try {
			CacheDbHelper cacheDbHelper = CacheDbHelper.getInstance(context);
			SQLiteDatabase db = cacheDbHelper.getDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_STATUS + " WHERE " + STATUS.COLUMN_ID
					+ "=?", new String[] { String.valueOf(itemId) });

			if (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put(STATUS.COLUMN_VISIT_TIME, visit_time);
				db.update(CacheDbHelper.TABLE_STATUS, values, STATUS.COLUMN_ID + "=?", new String[] { itemId });
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearVisitTime(Context context, String itemId) {
		CacheDbHelper cacheDbHelper = CacheDbHelper.getInstance(context);
		SQLiteDatabase db = cacheDbHelper.getDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + CacheDbHelper.TABLE_STATUS + " WHERE " + STATUS.COLUMN_ID + "=?",
				new String[] { String.valueOf(itemId) });

		if (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put(STATUS.COLUMN_VISIT_TIME, "");
			db.update(CacheDbHelper.TABLE_STATUS, values, STATUS.COLUMN_ID + "=?", new String[] { itemId });
			LogUtil.debugTagged("", "update itemid update " + itemId + "currentSeconds is '' ");
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Column names shared by the queries above; COLUMN_ID matches CacheDbHelper.COLUMN_ID.
	 */
	private final static class STATUS {
		private final static String COLUMN_ID = "_id";
		private final static String COLUMN_TYPE = "status_type";
		private final static String COLUMN_VISIT_TIME = "visit_time";
	}
}

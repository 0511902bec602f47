package com.solvelin.appsupport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvotec.debug.D;

/**
 * Base SQLiteOpenHelper. Rows are keyed by the column "id".
 */
public class BeSOH extends SQLiteOpenHelper {
	/**
	 * The database handed to onCreate/onUpgrade, so that run() works inside them (getWritableDatabase
	 * would be called recursively there). Cleared once the database is open.
	 */
	private SQLiteDatabase creatingDatabase;

	public BeSOH(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		creatingDatabase = database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		creatingDatabase = database;
	}

	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
		creatingDatabase = null;
	}

	private SQLiteDatabase db() {
		return creatingDatabase != null && creatingDatabase.isOpen() ? creatingDatabase : getWritableDatabase();
	}

	public void run(String sql) {
		db().execSQL(sql);
	}

	public Cursor query(String sql) {
		return query(sql, true);
	}

	/**
	 * @param log whether the query and its row count go to the debug log
	 * @return the cursor, moved to its first row when there is one
	 */
	public Cursor query(String sql, boolean log) {
		Cursor cursor = db().rawQuery(sql, null);
		cursor.moveToFirst();
		if (log)
			D.d(sql + " -> " + cursor.getCount() + " rows");
		return cursor;
	}

	/**
	 * @return the new row's id, -1 on error
	 */
	public long insert(String table, ContentValues values) {
		return db().insert(table, null, values);
	}

	public int update(String table, long id, ContentValues values) {
		return db().update(table, values, "id=?", new String[]{String.valueOf(id)});
	}

	public int delete(String table, long id) {
		return db().delete(table, "id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * Logs the rows of every table, at most maxRows of each.
	 */
	public void debugAllTables(int maxRows) {
		if (D.DEBUG == null || !D.DEBUG)
			return;
		StringBuilder sb = new StringBuilder();
		Cursor tables = db().rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[]{"table"});
		while (tables.moveToNext()) {
			String table = tables.getString(0);
			// a table name can't be a parameter; this one comes from sqlite_master, quoted
			Cursor rows = db().rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\" LIMIT ?",
					new String[]{String.valueOf(maxRows)});
			sb.append(table).append(": ").append(DatabaseUtils.dumpCursorToString(rows));
			rows.close();
		}
		tables.close();
		D.d(sb.toString());
	}
}

/*
 * SQLite helper for arguments.db at schema version 2, with T.A naming the arguments table and its
 * columns. New databases get the full table from onCreate, while databases at version 1 only gain
 * the parentId column in onUpgrade. The T.A names that start with an underscore carry the "a."
 * prefix, so _parentId is "a.parentId", for queries that alias the table as a.
 */
package com.solvelin.arguments.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvelin.appsupport.db.BeSOH;
import com.zalvotec.debug.D;

public class DB extends BeSOH {
	public static class T {
		public static class A {
			public static final String t = "arguments";
			public static final String id = "id";
			public static final String parentId = "parentId";
			public static final String name = "name";
			public static final String checked = "checked";
			public static final String a = "a.";
			public static final String _t = a + t;
			public static final String _id = a + id;
			public static final String _parentId = a + parentId;
			public static final String _name = a + name;
			public static final String _checked = a + checked;
			public String toString() {
				return t;
			};
		}
	}
	
	public DB(Context context) {
		// Raising this number needs a matching step in onUpgrade.
		super(context, "arguments.db", 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		super.onCreate(database);
		// create arguments table
		run("" +
				" CREATE TABLE " + T.A.t + " ( " + 
					T.A.id + " INTEGER, " + 
					T.A.parentId + " INTEGER, " + 
					T.A.name + " TEXT, " + 
					T.A.checked + " INTEGER, " + 
					"PRIMARY KEY(" + T.A.id + " AUTOINCREMENT)" + 
				")" +
			"");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		super.onUpgrade(database, oldVersion, newVersion);
		// Rows that already exist get NULL in the new column.
		if(oldVersion < 2) {
			// column parentId did not exist before version 2
			run("ALTER TABLE " + T.A.t + " ADD COLUMN " + T.A.parentId + " INTEGER");
	        D.e("Column " + T.A.parentId + " did not exist and was created");
		}
	}
}

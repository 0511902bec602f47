/*
 * Checks the arguments database against real SQLite files under Robolectric. A fresh DB creates
 * arguments.db at version 2, where a child row is found as its parent's sub-argument. A version-1
 * file built by hand without a parentId column is then opened through DB, which must upgrade it to
 * version 2 and leave its row reachable by the top-level query.
 */
package com.solvelin.arguments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvelin.appsupport.db.CV;
import com.solvelin.arguments.data.Argument;
import com.solvelin.arguments.data.DB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The database: created at version 2, and a version-1 database upgraded.
 */
public class DatabaseTest extends AppTest {
	@Test
	public void createsArgumentsTableAtVersion2() {
		Context context = RuntimeEnvironment.getApplication();
		DB db = new DB(context);
		// parentId 0 marks a top-level row.
		long parentId = db.insert("arguments", new CV().p("name", "Tea is better").p("parentId", 0L).g());
		long childId = db.insert("arguments", new CV().p("name", "It calms").p("parentId", parentId).g());

		assertTrue(context.getDatabasePath("arguments.db").exists());
		assertEquals(2, db.getReadableDatabase().getVersion());
		Argument parent = new Argument(db, parentId);
		assertEquals("Tea is better", parent.name);
		assertEquals(1, parent.getSubarguments(db).size());
		assertEquals(childId, parent.getSubarguments(db).get(0).id);
	}

	@Test
	public void upgradeFromVersion1AddsParentIdAndKeepsRowsAtTopLevel() {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("arguments.db");
		// The databases folder may not exist before any database has been opened.
		file.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		v1.execSQL("CREATE TABLE arguments (id INTEGER, name TEXT, checked INTEGER, PRIMARY KEY(id AUTOINCREMENT))");
		v1.execSQL("INSERT INTO arguments (name, checked) VALUES (?, ?)", new Object[] { "Old argument", 1 });
		// Version 1 makes opening through DB run its upgrade to version 2.
		v1.setVersion(1);
		v1.close();

		DB db = new DB(context);
		// MainActivity.updateList's top-level query
		Cursor cursor = db.query("SELECT " + Argument.getSelect() + " FROM arguments WHERE "
				+ "(parentId is null or parentId='null' or parentId=0)", false);
		assertEquals(1, cursor.getCount());
		Argument argument = new Argument(cursor);
		assertEquals("Old argument", argument.name);
		// The old row, which had no parentId, reads back as top level with 0.
		assertEquals(0, argument.parentId);
		assertEquals(1, argument.checked);
		assertEquals(2, db.getReadableDatabase().getVersion());
	}
}

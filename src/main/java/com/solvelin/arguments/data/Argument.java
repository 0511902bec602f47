/*
 * Holds one row of the arguments table, where parentId links an argument to the one it sits under.
 * An instance comes from a cursor's current row or from a lookup by id. A null or empty cursor
 * yields an argument named "Outside" with id 0. getSelect supplies the column list that both
 * queries use, and getSubarguments loads the direct children of this argument.
 */
package com.solvelin.arguments.data;

import android.database.Cursor;

import com.solvelin.appsupport.adapter.item.Item;

import java.util.ArrayList;

public class Argument extends Item {
	public long id;
	public long parentId;
	public String name;
	public int checked;

	public Argument(Cursor cursor) {
		if(cursor != null && cursor.getCount() > 0) {
			// Reads the row the cursor currently stands on; positioning and closing the cursor are
			// left to the caller.
			id = cursor.getLong(cursor.getColumnIndex(DB.T.A.id));
			parentId = cursor.getLong(cursor.getColumnIndex(DB.T.A.parentId));
			name = cursor.getString(cursor.getColumnIndex(DB.T.A.name));
			checked = cursor.getInt(cursor.getColumnIndex(DB.T.A.checked));
		}
		else {
			name = "Outside";
		}
	}

	public Argument(DB db, long id) {
		// An id of 0 or less skips the query and gives the "Outside" argument. For id 5 the query
		// is SELECT id, parentId, name, checked FROM arguments WHERE id=5, and the cursor is
		// closed once the row is read.
		this(id > 0 ? db.query("SELECT " + getSelect() + " FROM " + DB.T.A.t + 
				" WHERE " + DB.T.A.id + "=" + id) : null, true);
	}

	/** Reads the cursor's current row as Argument(Cursor) does, then closes the cursor if asked. */
	private Argument(Cursor cursor, boolean close) {
		this(cursor);
		if(close && cursor != null)
			cursor.close();
	}
	
	public String toString() {
		return name;
	}
	
	public void delete(DB db) {
        db.delete(DB.T.A.t, id);
	}

	public ArrayList<Argument> getSubarguments(DB db) {
		ArrayList<Argument> subargments = new ArrayList<Argument>();
		Cursor cs = db.query("SELECT " + getSelect() + " FROM " + DB.T.A.t + 
				" WHERE " + DB.T.A.parentId + "=" + id);
		try {
			// The first row is read before any moveToNext, so this relies on query returning a
			// cursor already on its first row. Only direct children are loaded, not deeper levels.
			if(cs.getCount() > 0)
				do subargments.add(new Argument(cs));
				while(cs.moveToNext());
		} finally {
			cs.close();
		}
		return subargments;
	}
	
	public static String getSelect() {
		return DB.T.A.id + ", " + 
			   DB.T.A.parentId + ", " + 
			   DB.T.A.name + ", " + 
			   DB.T.A.checked;
	}

}

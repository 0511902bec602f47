package com.solvelin.appsupport.db;

import android.content.ContentValues;

/**
 * ContentValues builder: new CV().p(key, value).p(key, value).g()
 */
public class CV {
	private final ContentValues values = new ContentValues();

	public CV p(String key, String value) {
		values.put(key, value);
		return this;
	}

	/**
	 * A null value is stored as SQL NULL.
	 */
	public CV p(String key, Integer value) {
		values.put(key, value);
		return this;
	}

	public CV p(String key, Long value) {
		values.put(key, value);
		return this;
	}

	/**
	 * Stored as 1 or 0.
	 */
	public CV p(String key, Boolean value) {
		values.put(key, value);
		return this;
	}

	public ContentValues g() {
		return values;
	}
}

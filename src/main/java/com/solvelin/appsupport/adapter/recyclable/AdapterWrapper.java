/*
 * Each method forwards to the wrapped BaseAdapter. getAdapter hands back that adapter, so
 * ListViewWrapper can attach it to a ListView.
 */
package com.solvelin.appsupport.adapter.recyclable;

import android.widget.BaseAdapter;

/**
 * Gives the action mode one view of the list's adapter.
 */
public class AdapterWrapper {
	protected BaseAdapter adapter;

	public AdapterWrapper(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	public int getCount() {
		return adapter.getCount();
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
}

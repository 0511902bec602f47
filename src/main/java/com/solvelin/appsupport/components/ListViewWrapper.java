/*
 * Delegates to one ListView. setAdapter unwraps an AdapterWrapper to its BaseAdapter, and
 * setOnTouchListeners installs the click and long-click listeners.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvelin.appsupport.adapter.recyclable.AdapterWrapper;

/**
 * The list that ActionModeCompat prepares for multi-select.
 */
public class ListViewWrapper {
	protected ListView listView;

	public ListViewWrapper(ListView listView) {
		this.listView = listView;
	}

	public int getChoiceMode() {
		return listView.getChoiceMode();
	}

	public void setAdapter(AdapterWrapper adapter) {
		listView.setAdapter(adapter.getAdapter());
	}

	/**
	 * The context argument is not read here, and the two listeners replace any that were set
	 * before.
	 */
	public void setOnTouchListeners(Context context, AdapterView.OnItemClickListener onItemClickListener, AdapterView.OnItemLongClickListener onItemLongClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
	}
}

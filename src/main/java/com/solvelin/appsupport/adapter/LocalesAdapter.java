/*
 * Rows use the platform two-line list item for both the closed spinner and its drop-down. Both
 * paths go through bind, which puts the item's title into text1 and its subtitle into text2.
 */
package com.solvelin.appsupport.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.item.LanguageItem;

import java.util.ArrayList;

/**
 * Spinner rows of languages or regions: the title, and the subtitle below it.
 */
public class LocalesAdapter extends ArrayAdapter<LanguageItem> {

	public LocalesAdapter(BaseActivity activity, ArrayList<LanguageItem> items) {
		// Passing text1 as the field id makes ArrayAdapter first write toString(), such as
		// "Portuguese (pt)", into it; bind then overwrites that text with the plain title.
		super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The row may be a recycled view, so both text fields are set every time to avoid showing
	 * stale text.
	 */
	private View bind(int position, View row) {
		LanguageItem item = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.title);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.subtitle);
		return row;
	}
}

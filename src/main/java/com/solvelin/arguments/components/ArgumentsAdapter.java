/*
 * Binds a list of Argument objects to checkable text rows for an AdapterView. Count, items and ids
 * all come straight from the values list, so the row at a position always shows
 * values.get(position) and its id is just that position. Each row's tick follows checked == 1, and
 * its background follows the selected flag.
 */
package com.solvelin.arguments.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solvelin.appsupport.helper.AH;
import com.solvelin.arguments.R;
import com.solvelin.arguments.data.Argument;

import java.util.ArrayList;

public class ArgumentsAdapter extends ArrayAdapter<Argument> {

    protected Context context;
    protected ArrayList<Argument> values;
    LayoutInflater inflater;

	public ArgumentsAdapter(Context context, ArrayList<Argument> values) {
		super(context, 0, values);
		this.context = context;
	    this.values = values;
		inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Argument getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated only when there is no recycled row to reuse.
			view = inflater.inflate(R.layout.list_item_argument, parent, false);
		}
		
		Argument argument = values.get(position);
		
		CheckedTextView checkedTextView = view.findViewById(android.R.id.text1);
		checkedTextView.setText(argument.name);
		checkedTextView.setChecked(argument.checked == 1);
		// The background is set on every bind, to 0 (transparent) when the argument is not
		// selected, because a recycled row may still carry another argument's highlight.
		checkedTextView.setBackgroundColor(argument.selected ? AH.getCurrentThemeAttrColor(context, R.attr.colorAccentSecondary) : 0);
		return view;
	}
}

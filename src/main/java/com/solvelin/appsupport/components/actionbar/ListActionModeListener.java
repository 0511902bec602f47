package com.solvelin.appsupport.components.actionbar;

import android.widget.ListView;

import com.solvelin.appsupport.adapter.item.Item;
import com.solvelin.appsupport.adapter.recyclable.AdapterWrapper;
import com.solvelin.appsupport.components.ListViewWrapper;

import java.util.ArrayList;

/**
 * Action mode over a list whose items are Items: the selection is kept in each item's selected
 * field, which the adapter shows.
 */
public abstract class ListActionModeListener extends ActionModeListener {
	protected AdapterWrapper adapter;
	/**
	 * Read only by the deprecated ActionModeCompat.prepareListViewForMultiSelect overload.
	 */
	protected ListView listView;

	/**
	 * @param name identifies the list; nothing reads it
	 */
	public ListActionModeListener(ActionModeCompat actionModeCompat, String name, AdapterWrapper adapter) {
		super(actionModeCompat);
		this.adapter = adapter;
	}

	public static void setAdapter(ListViewWrapper listViewWrapper, AdapterWrapper adapter) {
		listViewWrapper.setAdapter(adapter);
	}

	public void setChecked(int position, boolean checked) {
		((Item) adapter.getItem(position)).selected = checked;
	}

	public boolean isChecked(int position) {
		return ((Item) adapter.getItem(position)).selected;
	}

	public void deselect() {
		for (int i = 0; i < adapter.getCount(); i++)
			setChecked(i, false);
		adapter.notifyDataSetChanged();
	}

	public int countSelected() {
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++)
			if (isChecked(i))
				count++;
		return count;
	}

	public Object getFirstSelected() {
		for (int i = 0; i < adapter.getCount(); i++)
			if (isChecked(i))
				return adapter.getItem(i);
		return null;
	}

	/**
	 * The done handler: closes the mode without running the done events again.
	 */
	public void closeListActionMode() {
		actionModeCompat.closeActionMode();
	}

	/**
	 * A new list, in adapter order, of the adapter's own selected objects.
	 */
	public <T> ArrayList<T> getSelectedItems(Class<T> itemClass) {
		ArrayList<T> selectedItems = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (isChecked(i))
				selectedItems.add(itemClass.cast(adapter.getItem(i)));
		return selectedItems;
	}

	public void closeListActionModeAndDeselect() {
		deselect();
		if (actionMode != null)
			closeListActionMode();
		adapter.notifyDataSetChanged();
	}
}

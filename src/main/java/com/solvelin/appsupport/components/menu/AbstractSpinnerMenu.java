/*
 * Turns a submenu into a single-choice picker over values of type T. Each add call appends one
 * checkable entry and its value at the same index in two parallel lists. A click runs two
 * listeners in turn. The entry's own click handler checks it if it was unchecked and passes a
 * status message to AH.msg. The listener built in add then unchecks every other entry, optionally
 * copies the clicked icon onto the submenu's item, and reports the index and value. The
 * programmatic selection methods change only check marks and never reach the selection listener.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;

import java.util.ArrayList;

public class AbstractSpinnerMenu<T> extends SubMenu {

	private ArrayList<CheckMenu> radios = new ArrayList<>();
	private boolean useIconFromSelectedItem = false;

	private ArrayList<T> values = new ArrayList<>();
	private T selectedValue;

	private OnItemSelectedListener<T> onItemSelectedListener;

	public interface OnItemSelectedListener<T> {
		public void onItemSelected(int position, @NonNull T value);
	}

	public AbstractSpinnerMenu(String label, @DrawableRes int iconRes, T selectedValue) {
		super(label, iconRes);

		this.selectedValue = selectedValue;

		// A zero icon makes the submenu show the icon of whichever entry is selected instead of a
		// fixed one.
		useIconFromSelectedItem = iconRes == 0;
	}

	public AbstractSpinnerMenu(String label, T selectedValue) {
		this(label, 0, selectedValue);
	}

	/**
	 * Both inherited add overloads throw an Error, so every entry goes through the value-taking
	 * add and radios and values stay index-aligned.
	 */
	@Deprecated
	@Override
	public SubMenu add(ButtonMenu subitemmenu) {
		// not supported
		throw new Error("Not supported. Use other parameters.");
	}

	@Deprecated
	@Override
	public SubMenu add(int index, ButtonMenu item) {
		// not supported
		throw new Error("Not supported. Use other parameters.");
	}

	public AbstractSpinnerMenu<T> add(String label, T value, @DrawableRes int iconRes) {
		return add(label, value, iconRes, iconRes);
	}

	/**
	 * value must be non-null because equals is called on it. If several values equal
	 * selectedValue, all start checked, and with a borrowed icon the last one's icon wins.
	 */
	public AbstractSpinnerMenu<T> add(String label, T value, @DrawableRes int iconRes, @DrawableRes int iconUnselectedRes) {
		values.add(value);

		final boolean selected = value.equals(selectedValue);

		if(useIconFromSelectedItem && selected)
			this.iconRes = iconRes;

		final CheckMenu checkMenuItem = new CheckMenu(label, iconRes, iconUnselectedRes, selected, null, null) {
			@Override
			protected void setOnMenuItemClickListener(final Context context, @IdRes final int topMenuItemId) {
				// use what in parent onMenuItemClickListener
				menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {

						// allways at least 1 choice checked!
						if(!menuItem.isChecked()) {
							setChecked(!menuItem.isChecked());
						}

						AH.msg(context, label + " " + context.getString(checked ? R.string.t_enabled : R.string.t_disabled));

						if (onMenuItemClickListener != null)
							onMenuItemClickListener.onMenuItemClick(menuItem);
						return true;
					}
				});
			}
		};
		// Assigned after construction because it refers to checkMenuItem itself. The inner click
		// handler above calls it after adjusting the check mark and ignores its return value.
		checkMenuItem.onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// uncheck/ check + update icon
				final int newPosition = radios.indexOf(checkMenuItem);
				for(final CheckMenu radio : radios) {
					if(radio.menuItem != menuItem)
						radio.setChecked(false);
				}
				// The icon is copied only when the host menu is an Android SubMenu, whose getItem
				// is the item that opens it.
				if(useIconFromSelectedItem && checkMenuItem.parent instanceof android.view.SubMenu) {
					((android.view.SubMenu) checkMenuItem.parent).getItem().setIcon(menuItem.getIcon());
				}

				if(onItemSelectedListener != null) {
					final T newValue = values.get(newPosition);
					onItemSelectedListener.onItemSelected(newPosition, newValue);
				}
				return false;
			}
		};

		radios.add(checkMenuItem);
		super.add(checkMenuItem);

		return this;
	}

	public AbstractSpinnerMenu setOnItemSelectedListener(@Nullable OnItemSelectedListener<T> onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;

		return this;
	}

	/**
	 * Checks only the entry at position and unchecks the rest, so an out-of-range position leaves
	 * all entries unchecked. Neither the selection listener nor the borrowed submenu icon is
	 * touched.
	 */
	public void setSelectedIndex(int position) {
		for(int i = 0; i < radios.size(); i++) {
			radios.get(i).setChecked(i == position);
		}
	}

	/**
	 * Other entries keep their state here, so two can end up checked at once. An invalid position
	 * throws from ArrayList.get.
	 */
	public void selectRadioButton(int position) {
		CheckMenu radioMenu = radios.get(position);
		radioMenu.setChecked(true);
	}

	public void resetRadioButtons() {
		for(CheckMenu checkMenu : radios)
			checkMenu.setChecked(false);
	}
}

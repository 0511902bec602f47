package com.solvelin.appsupport.components.menu;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

@SuppressWarnings("unused")
@Deprecated
public class SpinnerMenu extends AbstractSpinnerMenu<String> {

	public SpinnerMenu(final String label, final int labelRes, final String defaultValue) {
		super(label, labelRes, defaultValue);
	}

	public SpinnerMenu(final String title, final String defaultValue) {
		super(title, defaultValue);
	}


	/**
	 * Add menu item
	 *
	 * @param title   title displayed in the popup menu and when selected
	 * @param iconRes icon used both in the popup menu and when selected
	 */
	public SpinnerMenu add(final String title, @DrawableRes final int iconRes) {
		add(title, title, iconRes, iconRes);
		return this;
	}

	public SpinnerMenu add(final String title, @DrawableRes final int iconRes, @DrawableRes final int selectedIconRes) {
		add(title, title, iconRes, selectedIconRes);
		return this;
	}

	/**
	 * Listener to implement
	 */
	@Deprecated
	public interface OnItemSelectedListener extends AbstractSpinnerMenu.OnItemSelectedListener<String> {
		void onItemSelected(int index, @NonNull final String title);
	}
}

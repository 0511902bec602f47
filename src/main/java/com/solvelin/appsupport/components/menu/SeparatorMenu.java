/*
 * A ButtonMenu with an empty title, the separator icon and two null arguments. When it is added to
 * a submenu, the created item is disabled so the divider cannot be picked.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.view.Menu;

import androidx.annotation.IdRes;

import com.solvelin.appsupport.R;

/**
 * A disabled item showing a divider between groups of items.
 */
public class SeparatorMenu extends ButtonMenu {

	public SeparatorMenu() {
		super("", R.drawable.ic_separator_black_24dp, null, null);
	}

	@Override
	public void addToSubMenu(Context context, MenuBuilder menuLayout, Menu rootMenu, MenuToolbar menuToolbar, @IdRes int topMenuItemId, Menu subMenu) {
		super.addToSubMenu(context, menuLayout, rootMenu, menuToolbar, topMenuItemId, subMenu);
		// This runs after super.addToSubMenu, so it acts on the item that call has just added.
		menuItem.setEnabled(false);
	}
}

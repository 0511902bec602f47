/*
 * Builds a nested Android submenu from a list of ButtonMenu children. addToSubMenu creates the
 * submenu item, always shown as an action, and then adds each child into it, so the children of a
 * child SubMenu nest one level deeper. Visibility changes spread from a SubMenu to its direct
 * children, and a child that is itself a SubMenu passes them on in turn.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class SubMenu extends ButtonMenu {

	public ArrayList<ButtonMenu> subitems = new ArrayList();

	public SubMenu(@StringRes final int labelRes, @DrawableRes final int iconRes) {
		super(labelRes, iconRes, null, null);
	}

	public SubMenu(final String label, @DrawableRes final int iconRes) {
		super(label, iconRes, null, null);
	}

	public SubMenu add(final ButtonMenu item) {
		subitems.add(item);
		return this;
	}

	public SubMenu add(final int index, final ButtonMenu item) {
		subitems.add(index, item);
		return this;
	}

	@Override
	public void addToSubMenu(final Context context, final MenuBuilder builder, final Menu subMenu, final MenuToolbar toolbar, final int topMenuItemId, final Menu actualMenu) {
		final android.view.SubMenu submenu = addSubMenuToSubMenu(context, actualMenu);
		// Stores the submenu's item in the inherited menuItem field.
		menuItem = submenu.getItem();

		if(subitems != null)
			for(int i = 0; i < subitems.size(); i++) {
				final ButtonMenu buttonMenu = subitems.get(i);
				// Each child gets the before hook, the add and the after hook in that order. The
				// new submenu is the menu it adds into, while the outer subMenu is passed through
				// unchanged.
				buttonMenu.onBeforeAddToSubMenu(context, toolbar, topMenuItemId, submenu);
				buttonMenu.addToSubMenu(context, builder, subMenu, toolbar, topMenuItemId, submenu);
				buttonMenu.onAddedToSubMenu(context, toolbar, topMenuItemId, submenu);
			}
	}

	public int size() {
		return subitems.size();
	}

	public ButtonMenu get(final int index) {
		return subitems.get(index);
	}

	public ButtonMenu remove(final int index) {
		return subitems.remove(index);
	}

	public boolean remove(final ButtonMenu buttonMenu) {
		return subitems.remove(buttonMenu);
	}

	public boolean isSeparator(final int index) {
		// Bounds are checked first, so an out-of-range index gives false instead of throwing.
		return index >= 0 && index < subitems.size() && subitems.get(index) instanceof SeparatorMenu;
	}

	public android.view.SubMenu addSubMenuToSubMenu(final Context context, final Menu actualMenu) {
		final android.view.SubMenu submenu = buildMenuItem(actualMenu).getSubMenu();
		final MenuItem item = submenu.getItem();
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		// An iconRes of 0 or below leaves the item without an icon.
		if(iconRes >0)
			item.setIcon(getMenuItemIcon(context, iconRes));
		return submenu;
	}

	@Override
	protected MenuItem buildMenuItem(final Menu actualMenu) {
		// The label string wins over labelRes, and instanceId becomes the item id.
		final android.view.SubMenu submenu = label != null ? actualMenu.addSubMenu(Menu.NONE, instanceId, Menu.NONE, label) : actualMenu.addSubMenu(Menu.NONE, instanceId, Menu.NONE, labelRes);
		return submenu.getItem();
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		for(ButtonMenu item : subitems)
			item.setVisible(visible);
	}

	/** {@link #getMenuItemIcon(Context, int)} only calls this WITHOUT wrapping the result */
	protected Drawable getSuperMenuItemIcon(final Context context, @DrawableRes final int iconRes) {
		return getMenuItemIcon(context, iconRes, tint, getTintAttr());
	}

	protected Drawable getMenuItemIcon(final Context context, @DrawableRes final int iconRes) {
		// Returns null for an iconRes of 0 or below.
		if(iconRes > 0) {
			return getSuperMenuItemIcon(context, iconRes);
		}
		return null;
	}
}

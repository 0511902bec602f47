/*
 * Groups several SeekbarMenu items under one toolbar button that opens a single popup listing all
 * of them, with its icon marked as a submenu.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.widget.PopupWindow;

import androidx.annotation.DrawableRes;

import com.solvelin.appsupport.dialogs.SeekbarsPopupWindow;
import com.solvelin.appsupport.helper.DH;

import java.util.ArrayList;

public class SeekbarsSubMenu extends ButtonMenu {

	public ArrayList<SeekbarMenu> subitems = new ArrayList();

	public SeekbarsSubMenu(final String label, @DrawableRes final int iconRes) {
		super(label, iconRes, null, null);
		onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Reads the subitems list when clicked, so items added or removed after
				// construction show up in the next popup.
				final PopupWindow popupWindow = new SeekbarsPopupWindow(context, subitems);
				popupWindow.showAsDropDown(toolbar.findViewById(topMenuItemId));
				return true;
			}
		};
	}

	public SeekbarsSubMenu add(final SeekbarMenu item) {
		subitems.add(item);
		return this;
	}

	public SeekbarsSubMenu add(final int index, final SeekbarMenu item) {
		subitems.add(index, item);
		return this;
	}

	@Override
	protected Drawable getMenuItemIcon(final Context context) {
		// Builds the tinted icon first, then passes it with the same tint and tint attribute to
		// DH.getSubmenuDrawable.
		return DH.getSubmenuDrawable(context, getMenuItemIcon(context, iconRes, tint, getTintAttr()), tint, getTintAttr());
	}
}

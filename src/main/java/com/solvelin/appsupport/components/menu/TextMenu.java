/*
 * Exposes a text value as a toolbar menu item that opens a popup with a LabelEdit when clicked. It
 * follows the seekbar menu's flow, with a maximum length in place of a numeric range. The widest
 * constructor sets up the LabelEdit and the click listener, and the value and listener accessors
 * forward to that widget.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.solvelin.appsupport.components.LabelEdit;
import com.solvelin.appsupport.dialogs.SeekbarsPopupWindow;

import java.util.ArrayList;

public class TextMenu extends ButtonMenu {
	public LabelEdit labelEdit;
	protected PopupWindow.OnDismissListener onPopupDismissListener;

	public TextMenu(final String label, final int iconRes, final Activity act, final String value, final int maxLength, final OnChangedListener changedListener) {
		// Passes 0 as the menu item tint resource.
		this(label, iconRes, 0, act, value, maxLength, changedListener);
	}

	public TextMenu(final String label, final int iconRes, final int menuItemTintRes, final Activity act, final String value, final int maxLength, final OnChangedListener changedListener) {
		super(label, iconRes, null, null);
		tint = menuItemTintRes;
		labelEdit = getNewLabelEdit(act);
		setOnChangedListener(changedListener);
		// A null label falls back to the string for labelRes. maxLength is handed to the LabelEdit
		// along with the starting value.
		labelEdit.setData(label == null ? act.getString(labelRes) : label, iconRes, value, maxLength);
		onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem menuItem) {
				// Wraps this menu alone in a new list, so the shared popup class shows just this
				// one editor.
				final ArrayList<ButtonMenu> subitems = new ArrayList<>();
				subitems.add(TextMenu.this);
				final PopupWindow popupWindow = new SeekbarsPopupWindow(context, subitems);
				popupWindow.showAsDropDown(toolbar.findViewById(topMenuItemId));
				// Read at click time; a null listener leaves the popup without a dismiss listener.
				if(onPopupDismissListener != null)
					popupWindow.setOnDismissListener(onPopupDismissListener);
				return true;
			}
		};
	}

	/**
	 * Creates the LabelEdit shown by this menu; subclasses may override it.
	 */
	@NonNull
	public LabelEdit getNewLabelEdit(@NonNull final Activity act) {
		return new LabelEdit(act);
	}

	@Override
	public void addToSubMenu(final Context context, final MenuBuilder builder, final Menu subMenu, final MenuToolbar toolbar, final int topMenuItemId, final Menu actualMenu) {
		// Adds only a plain item to actualMenu; the other arguments are not used.
		addMenuItem(context, actualMenu, iconRes);
	}

	public String getValue() {
		return labelEdit.getValue();
	}

	public void setValue(final String value) {
		labelEdit.setValue(value);
	}

	public void setOnChangedListener(final LabelEdit.OnChangedListener onChangedListener) {
		this.labelEdit.setOnChangedListener(onChangedListener);
	}
	public void setOnPopupDismissListener(final PopupWindow.OnDismissListener onDismissListener) {
		this.onPopupDismissListener = onDismissListener;
	}

	@Override
	public View getView() {
		return labelEdit;
	}

	/**
	 * Adds no methods of its own, so it only narrows the listener type the constructors accept.
	 */
	public static interface OnChangedListener extends LabelEdit.OnChangedListener {
	}
}

/*
 * Adds an on/off state to a menu entry, with separate icons for the checked and unchecked states.
 * The checked flag lives in this object and is mirrored onto the MenuItem whenever one exists, so
 * it can be set before the item is created and is applied in addToSubMenu. A click toggles the
 * state, optionally passes a message to AH.msg, then runs the caller's listener. updateIcon
 * recomputes the icon after creation and on every state change.
 */
package com.solvelin.appsupport.components.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.DH;

public class CheckMenu extends ButtonMenu {

	boolean showNotification = true;
	boolean checked;
	int iconOnRes, iconOffRes;

	public CheckMenu(String label, @DrawableRes int iconOnRes, @DrawableRes int iconOffRes, final boolean checked, boolean showNotification, MenuItem.OnMenuItemClickListener onMenuItemClickListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		// The base iconRes starts as the icon matching the initial state.
		super(label, checked ? iconOnRes : iconOffRes, onMenuItemClickListener, onMenuItemCreatedListener);
		this.label = label;
		this.iconOnRes = iconOnRes;
		this.iconOffRes = iconOffRes;
		this.checked = checked;
		this.showNotification = showNotification;
	}

	public CheckMenu(String label, @DrawableRes int iconRes, final boolean checked, MenuItem.OnMenuItemClickListener onMenuItemClickListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		this(label, iconRes, iconRes, checked, true, onMenuItemClickListener, onMenuItemCreatedListener);
	}

	public CheckMenu(String label, @DrawableRes int iconRes, final boolean checked, MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
		this(label, iconRes, iconRes, checked, true, onMenuItemClickListener, null);
	}

	public CheckMenu(String label, @DrawableRes int iconOnRes, @DrawableRes int iconOffRes, final boolean checked, MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
		this(label, iconOnRes, iconOffRes, checked, true, onMenuItemClickListener, null);
	}

	public CheckMenu(String label, @DrawableRes int iconOnRes, @DrawableRes int iconOffRes, final boolean checked, MenuItem.OnMenuItemClickListener onMenuItemClickListener, OnMenuItemCreatedListener onMenuItemCreatedListener) {
		this(label, iconOnRes, iconOffRes, checked, true, onMenuItemClickListener, onMenuItemCreatedListener);
	}

	@Override
	public void addToSubMenu(Context context, MenuBuilder menuLayout, Menu rootMenu, MenuToolbar menuToolbar, @IdRes int topMenuItemId, Menu subMenu) {
		// addMenuItem does not read this icon argument and uses iconRes instead. updateIcon in
		// onAddedToSubMenu then replaces that icon.
		addMenuItem(context, subMenu, 0);
		menuItem.setCheckable(true);
		menuItem.setChecked(checked);
	}

	@Override
	public void onAddedToSubMenu(Context context, MenuToolbar toolbar, @IdRes int topMenuItemId, Menu rootMenu) {
		super.onAddedToSubMenu(context, toolbar, topMenuItemId, rootMenu);
		updateIcon(context);
	}

	@Override
	protected void setOnMenuItemClickListener(final Context context, @IdRes final int topMenuItemId) {
		// The toggle reads the MenuItem's checked state, not the field. The handler returns true
		// even when the caller's listener returns false.
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

					setChecked(context, !menuItem.isChecked());

					if(showNotification)
						AH.msg(context, label + " " + context.getString(checked ? R.string.t_enabled : R.string.t_disabled));

				if (onMenuItemClickListener != null)
					onMenuItemClickListener.onMenuItemClick(menuItem);
				return true;
			}
		});
	}


	@CallSuper
	@Deprecated // use setChecked(boolean); called here only from menu actions
	public void setChecked(Context context, boolean checked) {
		this.checked = checked;
		if(menuItem != null) {
			menuItem.setChecked(checked);
			updateIcon(context);
		}
	}

	/**
	 * Uses the context stored by onBeforeAddToSubMenu. If called before that, it only records the
	 * icon ids, because updateIcon skips a null context or item.
	 */
	public void setIcon(@DrawableRes int iconRes) {
		this.iconOnRes = this.iconOffRes = this.iconRes = iconRes;
		updateIcon(context);
	}

	/**
	 * With iconOnRes at 0, the icon is removed even in the unchecked state and even when
	 * iconOffRes is set. A checked entry that is itself the top item (topMenuItemId equals
	 * instanceId) gets the selected tint of iconOnRes. Any other checked entry draws iconOffRes.
	 * An unchecked entry gets iconOffRes tinted by getTintAttr.
	 */
	protected void updateIcon(Context context) {
		if(menuItem != null && context != null) {
			if(iconOnRes > 0) {
				if (checked) {
					if (topMenuItemId == instanceId) {
						Drawable drawableTinted = DH.getSelectedDrawableTinted(context, iconOnRes);
						menuItem.setIcon(drawableTinted);
					} else {
						Drawable drawableTinted = DH.getDrawableTinted(context, iconOffRes);
						menuItem.setIcon(drawableTinted);
					}
				} else {
					menuItem.setIcon(DH.getAttrTintedDrawable(context, iconOffRes, getTintAttr()));
				}
			} else {
				menuItem.setIcon(null);
			}
		}
	}

	public boolean getChecked() {
		return checked;
	}

	// same as setChecked(Context, boolean), using the stored context
	public void setChecked(boolean checked) {
		// The flag is kept even when no item exists yet, and addToSubMenu applies it later.
		this.checked = checked;
		if(menuItem != null) {
			menuItem.setChecked(checked);
			updateIcon(context);
		}
	}

	/**
	 * Read only by CheckMenu's own click handler. The handler that AbstractSpinnerMenu installs
	 * posts its message regardless.
	 */
	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}
}

/*
 * Exposes a numeric value as a toolbar menu item that opens a popup holding a SeekEdit when
 * clicked. Every constructor chains down to the widest one, which configures the SeekEdit and
 * installs the click listener. Getters and setters then forward straight to that SeekEdit. The
 * click listener reads context, toolbar and topMenuItemId only when the item is clicked, so those
 * inherited fields must be set before any click.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.solvelin.appsupport.components.SeekEdit;
import com.solvelin.appsupport.dialogs.SeekbarsPopupWindow;

import java.util.ArrayList;

public class SeekbarMenu extends ButtonMenu {
	private SeekEdit seekEdit;
	private PopupWindow.OnDismissListener onPopupDismissListener;

	public SeekbarMenu(final String label, final int iconRes, final Activity act, final double value, final double minValue, final double maxValue, final boolean showAsPercent, final int decimalsCount, @StringRes final int suffix, final OnChangedListener changedListener) {
		// Resolves the suffix string resource through the activity before delegating, so suffix
		// must be a valid string id.
		this(label, iconRes, act, value, minValue, maxValue, showAsPercent, decimalsCount, act.getString(suffix), changedListener);
	}

	public SeekbarMenu(final String label, final int iconRes, final Activity act, final double value, final double minValue, final double maxValue, final boolean showAsPercent, final int decimalsCount, final String suffix, final OnChangedListener changedListener) {
		// Passes 0 as the menu item tint resource.
		this(label, iconRes, 0, act, value, minValue, maxValue, showAsPercent, decimalsCount, suffix, changedListener);
	}

	public SeekbarMenu(final String label, final int iconRes, final int menuItemTintRes, final Activity act, final double value, final double minValue, final double maxValue, final boolean showAsPercent, final int decimalsCount, final String suffix, final OnChangedListener changedListener) {
		super(label, iconRes, null, null);
		tint = menuItemTintRes;
		// Goes through the overridable getNewSeekEdit, so a subclass's widget receives the range,
		// listener and data set below.
		seekEdit = getNewSeekEdit(act);
		seekEdit.setShowAsPercent(showAsPercent);
		seekEdit.setMinValue(minValue);
		seekEdit.setMaxValue(maxValue);
		setOnChangedListener(changedListener);
		// Range and percent mode are set before setData hands over the starting value. A null
		// label falls back to the string for labelRes.
		seekEdit.setData(label == null ? act.getString(labelRes) : label, iconRes, value, decimalsCount, suffix);
		onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem menuItem) {
				// Wraps this one menu in a fresh list, so the popup built for groups of seekbars
				// shows it alone.
				final ArrayList<ButtonMenu> subitems = new ArrayList<>();
				subitems.add(SeekbarMenu.this);
				final PopupWindow popupWindow = new SeekbarsPopupWindow(context, subitems);
				popupWindow.showAsDropDown(toolbar.findViewById(topMenuItemId));
				// The dismiss listener is read at click time, so setOnPopupDismissListener only
				// affects popups opened afterwards. A null listener leaves the popup without one.
				if(onPopupDismissListener != null)
					popupWindow.setOnDismissListener(onPopupDismissListener);
				return true;
			}
		};
	}

	/**
	 * Creates the SeekEdit shown by this menu; subclasses may override it.
	 */
	@NonNull
	public SeekEdit getNewSeekEdit(@NonNull final Activity act) {
		return new SeekEdit(act);
	}

	@Override
	public void addToSubMenu(final Context context, final MenuBuilder builder, final Menu subMenu, final MenuToolbar toolbar, final int topMenuItemId, final Menu actualMenu) {
		// Adds only a plain item to actualMenu; builder, subMenu, toolbar and topMenuItemId are
		// ignored here.
		addMenuItem(context, actualMenu, iconRes);
	}

	public double getValue() {
		return seekEdit.getValue();
	}

	public void setValue(final double value) {
		seekEdit.setValue(value);
	}

	public double getMinValue() {
		return seekEdit.getMinValue();
	}

	public double getMaxValue() {
		return seekEdit.getMaxValue();
	}

	public void setOnChangedListener(final SeekEdit.OnChangedListener onChangedListener) {
		this.seekEdit.setOnChangedListener(onChangedListener);
	}

	public void setOnPopupDismissListener(final PopupWindow.OnDismissListener onDismissListener) {
		this.onPopupDismissListener = onDismissListener;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public SeekbarMenu setGeometricSeekbar(final boolean geometricSeekbar) {
		seekEdit.setGeometricSeekbar(geometricSeekbar);
		return this;
	}

	@Override
	public View getView() {
		return seekEdit;
	}

	public static interface OnChangedListener extends SeekEdit.OnChangedListener {
		public void onChanged(double newValue);
	}
}

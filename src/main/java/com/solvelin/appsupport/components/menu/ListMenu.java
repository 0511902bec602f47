/*
 * Menu item that, on tap, opens a ListPopupWindow filled by an OnCreateListListener and drops it
 * down under the view whose id is the top menu item id. The click handler is attached only in
 * onAddedToSubMenu, after the superclass call, and only if a listener is present then, so
 * subclasses such as FontsListMenu must set onListCreateListener in their constructor.
 */
package com.solvelin.appsupport.components.menu;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solvelin.appsupport.dialogs.ListPopupWindow;

public class ListMenu extends ButtonMenu {

	/**
	 * When null at onAddedToSubMenu time, no click handler is attached.
	 */
	protected OnCreateListListener onListCreateListener;

	/**
	 * When set, searched instead of the toolbar given to onAddedToSubMenu for the anchor view.
	 */
	@Deprecated
	protected MenuToolbar tb;

	@Deprecated
	public ListMenu(Activity activity, MenuToolbar tb_, String title, int iconRes, OnCreateListListener onListCreateListener,
			OnMenuItemCreatedListener onMenuItemCreatedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.tb = tb_;
		this.onListCreateListener = onListCreateListener;
	}

	@Deprecated
	public ListMenu(Activity activity, String title, int iconRes, OnCreateListListener onListCreateListener,
			OnMenuItemCreatedListener onMenuItemCreatedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.onListCreateListener = onListCreateListener;
	}

	public ListMenu(String title, int iconRes, OnCreateListListener onListCreateListener,
			OnMenuItemCreatedListener onMenuItemCreatedListener) {
		super(title, iconRes, null, onMenuItemCreatedListener);
		this.onListCreateListener = onListCreateListener;
	}

	@Override
	public void onAddedToSubMenu(Context activity, final MenuToolbar toolbar, final int topMenuItemId_, Menu menu) {
		super.onAddedToSubMenu(activity, toolbar, topMenuItemId_, menu);
		if(onListCreateListener != null) {
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(final MenuItem item) {
					ListPopupWindow popupWindow = new ListPopupWindow(activity);
					popupWindow.getListView().setDividerHeight(0);
					// The adapter is requested on every tap, before the id and anchor checks
					// below.
					popupWindow.getListView().setAdapter(onListCreateListener.getAdapter(popupWindow));

					// Id 0 cannot name an anchor view, so the popup is never shown for it.
					if(topMenuItemId_ == 0) {
						throw new IllegalArgumentException("topMenuItemId_=" + topMenuItemId_);
					}

					ViewGroup parentView = tb != null ? tb : toolbar;
					final View topView = parentView.findViewById(topMenuItemId_);
					if(topView == null)
						throw new IllegalArgumentException("topView=" + topView);

					popupWindow.showAsDropDown(topView);
					// Returning false leaves the click unconsumed for the menu's normal handling.
					return false;
				}
			});
		}
	}

	/**
	 * Receives the popup so the adapter can size or dismiss it.
	 */
	public interface OnCreateListListener {
		ArrayAdapter<?> getAdapter(ListPopupWindow lpw);
	}
}

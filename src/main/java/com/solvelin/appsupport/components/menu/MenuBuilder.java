/*
 * Root list of menu entries that is written into a toolbar Menu and keeps separators tidy after
 * visibility changes. addToMenu runs three hooks per entry in order (before-add, add, after-add),
 * passing the entry's own id as the top id. Separator cleanup reads isVisible through the two
 * neighbour searches.
 */
package com.solvelin.appsupport.components.menu;

import android.view.Menu;

import com.solvelin.appsupport.activity.BaseActivity;

public class MenuBuilder extends SubMenu {

	/**
	 * Entry slots that fit in the toolbar; set by MenuToolbar before expanding.
	 */
	public int maxItems;

	public MenuToolbar toolbar;

	public MenuBuilder() {
		super(null, 0);
	}

	@Override
	public MenuBuilder add(ButtonMenu item) {
		super.add(item);
		return this;
	}

	public MenuBuilder addToMenu(BaseActivity<?, ?, ?> activity, Menu menu, MenuToolbar toolbar) {
		this.toolbar = toolbar;
		if(subitems == null)
			return this;
		for(ButtonMenu item : subitems) {
			item.onBeforeAddToSubMenu(activity, toolbar, item.id_, menu);
			item.addToSubMenu(activity, this, menu, toolbar, item.id_, menu);
			item.onAddedToSubMenu(activity, toolbar, item.id_, menu);
		}
		return this;
	}

	public void updateAfterItemsToggledVisibility() {
		for(int i = 0, subitemsSize = subitems.size(); i < subitemsSize; i++) {
			ButtonMenu item = subitems.get(i);
			if(!(item instanceof SeparatorMenu))
				continue;
			ButtonMenu leftItem = getLastVisibleItemBefore(i);
			ButtonMenu rightItem = getNextVisibleItemAfter(i);
			boolean visible = true;

			// A separator hides when the nearest visible entry before it is a separator or nothing
			// visible follows it; one with nothing before it stays visible.
			visible &= !(leftItem instanceof SeparatorMenu);

			visible &= rightItem != null;

			item.setVisible(visible);
		}
	}

	protected ButtonMenu getLastVisibleItemBefore(int index) {
		for(int i = index - 1; i >= 0; i--) {
			ButtonMenu item = subitems.get(i);
			if(item.isVisible)
				return item;
		}
		return null;
	}

	protected ButtonMenu getNextVisibleItemAfter(int index) {
		for(int i = index + 1; i < subitems.size(); i++) {
			ButtonMenu item = subitems.get(i);
			if(item.isVisible)
				return item;
		}
		return null;
	}
}

package com.solvelin.appsupport.components.menu;

import com.solvelin.appsupport.R;

/**
 * The overflow submenu that takes the items which don't fit in the toolbar.
 */
public class MoreSubMenu extends SubMenu {

	public MoreSubMenu() {
		super(R.string.t_More, R.drawable.ic_more_vert_black_24dp);
	}
}

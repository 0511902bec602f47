package com.solvelin.appsupport.adapter.item;

import java.io.Serializable;

/**
 * A named list entry that can be selected. Serializable, so that the serialized tabs (ThumbItem)
 * keep their name and selection.
 */
public class Item implements Serializable {
	public String name;
	public boolean selected;

	public Item() {
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

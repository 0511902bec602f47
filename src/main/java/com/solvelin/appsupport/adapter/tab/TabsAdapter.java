package com.solvelin.appsupport.adapter.tab;

import com.solvelin.appsupport.adapter.item.Item;
import com.solvelin.appsupport.runnables.Action1;

import java.util.List;

/**
 * Base of the tab adapters: the shared item list and the selection callbacks. The constructor only
 * stores them; subclasses build their tabs in notifyDataSetChanged().
 */
public abstract class TabsAdapter<T extends Item> {

  protected List<T> items;
  protected boolean hasIcons;
  protected Action1<Integer> onSelectFunc;
  protected Action1<Integer> onLongSelectFunc;

  public TabsAdapter(List<T> _items, boolean _hasIcons, Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    items = _items;
    hasIcons = _hasIcons;
    onSelectFunc = _onSelectFunc;
    onLongSelectFunc = _onLongSelectFunc;
  }

  /** Rebuilds the tabs from the items */
  public abstract void notifyDataSetChanged();

  /** Called each time the tabs become visible */
  public abstract void activateTabs();
}

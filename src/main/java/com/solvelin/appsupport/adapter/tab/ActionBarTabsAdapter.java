/*
 * Keeps a Material TabLayout in step with a list of ThumbItem entries and passes tab taps on to a
 * selection callback. Callers change the shared items list and then call notifyDataSetChanged,
 * which shows or hides the tab strip and sets the toolbar title through the activity. It then
 * removes or appends tabs until their count matches the list, and refreshes each tab's text, icon
 * and selection. Each tab stores its own index as its tag, and tabsAdd and tabsRemove keep those
 * tags equal to the tab positions. The one-shot dontRunOnTabClicked flag lets adds, removals and
 * selections made in code pass through the TabLayout listener without calling the select callback.
 */
package com.solvelin.appsupport.adapter.tab;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.TabbedContentBaseActivity;
import com.solvelin.appsupport.activity.tabbed.TabbedBaseActivity;
import com.solvelin.appsupport.adapter.item.Item;
import com.solvelin.appsupport.adapter.item.ThumbItem;
import com.solvelin.appsupport.components.TabButton;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Action1;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ActionBarTabsAdapter<T extends ThumbItem> extends TabsAdapter<T> {

  /**
   * When true, each tab shows a TabButton as its custom view so a long press can reach
   * onLongSelectFunc, and item selected flags are kept in sync with the selected tab.
   */
  protected boolean useLongClickFix  = false;

  /**
   * When true, a list of exactly one item hides the tab strip just like an empty list.
   */
  protected boolean hideSingleTab = false;

  public ActionBarTabsAdapter(List<T> _items, TabLayout _tabLayout,
                              boolean _hasIcons, boolean _useDropDownNavigationMode,
                              boolean _hideSingleTab,
                              boolean _useLongClickFix,
                              BaseActivity<?, ?, ?> _activity, Toolbar _actionbar, TabLayout _activityTabLayout,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    super(_items, _hasIcons, _onSelectFunc, _onLongSelectFunc);
    // Field initializers have already run after super, so a null _activity leaves activity null
    // here.
    activity = _activity!=null ? _activity : activity;
    // An explicitly passed TabLayout wins; otherwise the activity's own tab layout is used.
    tabLayout = _tabLayout != null ? _tabLayout : _activityTabLayout;
    useLongClickFix = _useLongClickFix;
    hideSingleTab = _hideSingleTab;
    adapter = new ItemSpinnerAdapter<T>(_activity, _items, _hasIcons) {
      @Override
      public int getViewTypeCount() { return 1; }
    };
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // TabLayout hands over the Tab object, so its position is found by scanning rather than
        // read from the tag.
        final int index = getTabIndex(tabLayout, tab);
        tabsOnClickOnly(index);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
  }

  public ActionBarTabsAdapter(List<T> _items, boolean _hasIcons,
                              TabbedContentBaseActivity _activity,
                              Toolbar _actionbar,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    // Defaults to drop-down mode on, hiding a single tab, and no long-click TabButton; the
    // TabLayout is left null so the chained constructor falls back to the activity's.
    this(_items, _hasIcons, true, true, false,
        _activity, _actionbar, _onSelectFunc, _onLongSelectFunc);
  }

  public ActionBarTabsAdapter(List<T> _items, boolean _hasIcons,
                              TabbedBaseActivity<?, ?, ?, ?> _activity,
                              Toolbar _actionbar,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    this(_items, _hasIcons, true, true, false,
        _activity, _actionbar, _onSelectFunc, _onLongSelectFunc);
  }

  public ActionBarTabsAdapter(List<T> _items, TabLayout _tabLayout, boolean _hasIcons,
                              TabbedContentBaseActivity _activity,
                              Toolbar _actionbar,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    // Same defaults as the constructors above, but with a caller-chosen TabLayout.
    this(_items, _tabLayout, _hasIcons, true, true, false,
        _activity, _actionbar, _onSelectFunc, _onLongSelectFunc);
  }

  public ActionBarTabsAdapter(List<T> _items, boolean _hasIcons, boolean _useDropDownNavigationMode,
                              boolean _hideSingleTab,
                              boolean _useLongClickFix,
                              TabbedContentBaseActivity _activity,
                              Toolbar _actionbar,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    this(_items, null, _hasIcons, _useDropDownNavigationMode, _hideSingleTab,
        _useLongClickFix, _activity, _actionbar, _onSelectFunc, _onLongSelectFunc);
  }

  public ActionBarTabsAdapter(List<T> _items, boolean _hasIcons, boolean _useDropDownNavigationMode,
                              boolean _hideSingleTab,
                              boolean _useLongClickFix,
                              TabbedBaseActivity<?, ?, ?, ?> _activity,
                              Toolbar _actionbar,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    this(_items, null, _hasIcons, _useDropDownNavigationMode, _hideSingleTab,
        _useLongClickFix, _activity, _actionbar, _onSelectFunc, _onLongSelectFunc);
  }

  public ActionBarTabsAdapter(List<T> _items, TabLayout _tabLayout,
                              boolean _hasIcons, boolean _useDropDownNavigationMode,
                              boolean _hideSingleTab,
                              boolean _useLongClickFix,
                              TabbedContentBaseActivity _activity,
                              Toolbar _actionbar,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc) {
    // Supplies the activity's tabLayout as the fallback used when _tabLayout is null.
    this(_items, _tabLayout, _hasIcons, _useDropDownNavigationMode,  _hideSingleTab,
        _useLongClickFix, _activity, _actionbar, _activity.tabLayout,
        _onSelectFunc, _onLongSelectFunc);
  }

  public ActionBarTabsAdapter(List<T> _items, TabLayout _tabLayout,
                              boolean _hasIcons, boolean _useDropDownNavigationMode,
                              boolean _hideSingleTab,
                              boolean _useLongClickFix,
                              TabbedBaseActivity<?, ?, ?, ?> _activity,
                              Toolbar _actionbar,
                              Action1<Integer> _onSelectFunc, Action1<Integer> _onLongSelectFunc)  {
    // Same as above, but the fallback is the tabsLayout field of this activity type.
    this(_items, _tabLayout, _hasIcons, _useDropDownNavigationMode,  _hideSingleTab,
        _useLongClickFix, _activity, _actionbar, _activity.tabsLayout,
        _onSelectFunc, _onLongSelectFunc);
  }

  /**
   * Linear search by identity; a tab that does not belong to _tabBase raises an Error instead of
   * returning -1.
   */
  public static int getTabIndex(TabLayout _tabBase, TabLayout.Tab _tab) {
    for (int i = 0; i < _tabBase.getTabCount(); i++) {
      if (_tabBase.getTabAt(i) == _tab)
        return i;
    }
    throw new Error("tab not found");
  }

  public void tabsAdd(ThumbItem _item) {
    final TabLayout.Tab tab = tabLayout.newTab();

    if (useLongClickFix) {
      // Replace tab with custom TabButton in order to implement onLongPress
      final TabButton tabButton = new TabButton(activity);
      tabButton.setText(shrinkName(_item.name));
      tabButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT));
      tab.setCustomView(tabButton);

      tabButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the index from the tag at click time, so it stays correct after tabsRemove
          // renumbers the tabs.
          tabLayout.getTabAt((int) tab.getTag()).select();
        }
      });

      tabButton.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          if (onLongSelectFunc != null)
            onLongSelectFunc.call((int) tab.getTag());
          // Returning true consumes the long press even when no callback is set.
          return true;
        }
      });
    }

    tab.setText(shrinkName(_item.name));
    // The tag is the tab count before adding, which is the index the new tab will get; for example
    // the fourth tab gets tag 3.
    tab.setTag(tabLayout.getTabCount());

    // TabLayout selects the first tab added to an empty layout, which fires onTabSelected; the
    // flag keeps that automatic selection from calling onSelectFunc.
    if (tabLayout.getTabCount() == 0) dontRunOnTabClicked = true;
    tabLayout.addTab(tab);
  }

  /**
   * Only applies with the long-click fix, because only then does each tab have a TabButton custom
   * view to update.
   */
  public void tabsUpdateCustom(int _itemPosition, ThumbItem _item) {
    if (useLongClickFix) {
      final TabButton tabButton = (TabButton) tabLayout.getTabAt(_itemPosition).getCustomView();
      tabButton.setText(shrinkName(_item.name));

      if (hasIcons) {
        final Object icon = _item.getIcon(activity);
        // An icon may be a Drawable or a drawable resource id; anything else clears the icon.
        if (icon instanceof Drawable)
            tabButton.setIcon((Drawable) icon);
        else if (icon instanceof Integer)
            tabButton.setIcon(activity.getResources().getDrawable((int) icon));
        else tabButton.setIcon(null);
      }

      tabButton.setSelected(_item.selected);
    }
  }

  public void tabsUpdate(int  _itemPosition, ThumbItem _item) {
    tabLayout.getTabAt(_itemPosition).setText(shrinkName(_item.name));

    tabsUpdateCustom(_itemPosition, _item);
  }

  public void tabsRemove(int _itemPosition) {
    // Out-of-range positions skip the removal but still reach the renumbering below.
    if (_itemPosition > -1 && _itemPosition < tabLayout.getTabCount()) {
      // Removing the selected tab can make TabLayout select another one; the flag keeps that from
      // reaching onSelectFunc.
      dontRunOnTabClicked = true;
      try {
        tabLayout.removeTabAt(_itemPosition);
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
      dontRunOnTabClicked = false;
    }

    // After removing a tab _all_ the next ones IDs will move by one. It no longer has valid IDs
    for (int i = 0; i < tabLayout.getTabCount(); i++)
      tabLayout.getTabAt(i).setTag(i);
  }

  /**
   * Selects a tab without calling onSelectFunc; the reset afterwards matters when no selection
   * event fires, for example when the tab is already selected.
   */
  public void setSelectedNoEvent(int _selected) {
    dontRunOnTabClicked = true;
    setSelected(_selected);
    dontRunOnTabClicked = false;
  }

  public void setSelected(int _selected) {
    // Example: with 4 items and _selected 2, only item 2 keeps selected true, so the TabButtons
    // drawn by tabsUpdateCustom match.
    if (useLongClickFix) // update underneath items
      for (int i = 0; i < items.size(); i++)
        items.get(i).selected = i == _selected;

    tabLayout.getTabAt(_selected).select();
  }

  /**
   * One-shot suppression: set before a change made in code, and cleared by the next
   * tabsOnClickOnly call or by the code that set it.
   */
  boolean dontRunOnTabClicked = false;

  /**
   * Calls onSelectFunc unless suppressed, clears the flag in either case, and always returns
   * false.
   */
  public boolean tabsOnClickOnly(int position) {
    if (!dontRunOnTabClicked && onSelectFunc != null)
      onSelectFunc.call(position);

    dontRunOnTabClicked = false;
    return false;
  }

  TabLayout tabLayout = null;
  DataSetObserver dataSetObserver;

  BaseActivity<?, ?, ?> activity = null;
  ItemSpinnerAdapter<T> adapter;

  @Override
  public void notifyDataSetChanged() {
    final int itemsSize = items.size();
    final int tabsSize = tabLayout.getTabCount();

    // With hideSingleTab the strip is shown only for 2 or more items; without it, for 1 or more.
    if (itemsSize > (hideSingleTab ? 1 : 0)) {
      activateTabs();
      tabLayout.setVisibility(View.VISIBLE);
      setStandardTitle(activity.getActionbarTitle());
    }
    else {
      // With 0 items, or when the activity refuses, the activity title is used; otherwise the only
      // item's name becomes the title.
      setStandardTitle(itemsSize <= 0 || !activity.canShowSingleTabTitleInActionbar()
          ? activity.getActionbarTitle()
          : items.get(0).name);
      tabLayout.setVisibility(View.GONE);
    }

    ///////// Tabs
    // if now has less tabs than before, destroy the extra ones (from the end, so indexes stay valid)
    if (itemsSize < tabsSize)
      for (int i = tabsSize - 1; i >= itemsSize; i--) {
        tabsRemove(i);
      }

    // if now has more tabs than before, add new ones
    if (tabsSize < itemsSize)
      for (int i = tabsSize; i < itemsSize; i++)
        tabsAdd(items.get(i));

    // update tabs properties
    for (int i = 0; i < items.size(); i++) {
      final T item = items.get(i);
        final TabLayout.Tab tab = tabLayout.getTabAt(i);
      tab.setText(shrinkName(items.get(i).name));

      if (hasIcons) {
          final Object icon = item.getIcon(activity);
          if (icon instanceof Drawable)
            tab.setIcon((Drawable)icon);
          else if (icon instanceof Integer)
            tab.setIcon((int)icon);
          else
            tab.setIcon(null);
      }

      // This goes through setSelected, not setSelectedNoEvent, so onSelectFunc can fire. With the
      // long-click fix, setSelected clears the flags of later items, so the first selected item
      // wins; without it, the last one wins.
      if (item.selected)
        setSelected(i);

      tabsUpdateCustom(i, item);
    }
    ///////// END Tabs

    // update spinner adapter
    adapter.notifyDataSetChanged();
  }

  protected void setStandardTitle(String _title) {
    activity.setMenuToolbarTitle(_title);
  }

  protected String shrinkName(String name) {
    return AH.shrink(name, 9);
  }

  /**
   * Appends a size suffix before the lookup, for example "star" becomes "star_64".
   */
  public int resR(String _name) {
    return getR(_name + "_64");
  }

  /**
   * Looks up a drawable by resource name in the activity's package; Android returns 0 when no such
   * resource exists.
   */
  public int getR(String _name) {
    return activity.getResources().getIdentifier(_name, "drawable", activity.getPackageName());
  }
  public Drawable getDrw(int _id) {
    return activity.getResources().getDrawable(_id);
  }

  /**
   * Called by notifyDataSetChanged each time the tab strip is shown; this class adds no behaviour.
   */
  @Override
  public void activateTabs() {

  }
}

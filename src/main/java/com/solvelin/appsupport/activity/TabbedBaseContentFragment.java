package com.solvelin.appsupport.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.tab.ActionBarTabsAdapter;
import com.solvelin.appsupport.adapter.tab.TabsAdapter;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Action1;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.ArrayList;

/**
 * Abstract fragment base class for Tab layouts
 * <p/>
 * T = BaseTabItem subclass
 * ACT = TabbedContentBaseActivity subclass
 */
@Deprecated
public abstract class TabbedBaseContentFragment<T extends BaseTabItem<?>,
		APP extends BaseApplication,
		ACT extends TabbedContentBaseActivity<?, ?, ?, ?, ?>>
		extends BaseContentFragment<APP, ACT> {
	/**
	 * Base for generated tab names; being static, changing it affects every instance.
	 */
	public static String DEFAULT_TAB_NAME = "Untitled";
	public TabsAdapter<T> tabsAdapter;
	public ArrayList<T> tabs = new ArrayList<>();
	/////////////// Fields //////////////////////////////////////////

	// opened /selected tab item

	protected T curTab;
	/**
	 * -1 means no tab is selected.
	 */
	protected int curTabIndex = -1;
	protected ViewGroup tabsHolder;

	public TabbedBaseContentFragment() {
		super();
		// The instance and its tabs list survive configuration changes, so onCreateView must
		// rebuild the tab views into the new holder.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Rebuilt each time because the toolbar and views are new after recreation.
		tabsAdapter = getNewTabAdapter();

		if (!initialisedFirstTime) {
			tabsAdapter.notifyDataSetChanged();
		} else {
			// recreate tabs views
			for (T tab : tabs) {
				tab.rebuildViews(tabsHolder);
			}
			updateActionBar();
		}

		return fragRootLayout;
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		super.createView(inflater, container);
		tabsHolder = (ViewGroup) fragRootLayout.findViewById(R.id.tabsHolder);
	}

	// ///////////////////// Actions //////////////////////////////////////

	@Override
	public void onDrawerItemSelected(int itemId) {
		// Errors while creating a tab are reported, not thrown, so the base class still handles the
		// selection.
		try {
			if (itemId == R.id.actionNewTab) addNewDocument();
		} catch (Throwable t) {
			A.sendDebugEvent("TabbedBaseContentFragment.onDrawerItemSelected() error", "e=" + D.getExceptionInfo(t));
		}
		super.onDrawerItemSelected(itemId);
	}

	public String getNewTabName() {
		// Numbered by the current count, so closing tabs can produce repeated names, e.g. two
		// "Untitled 3".
		return DEFAULT_TAB_NAME + " " + (tabs.size() + 1);
	}

	public T addNewDocument() {
		final T tab = getNewTab(this, getNewTabName());
		tab.rebuildViews(tabsHolder);
		tabs.add(tab);
		tabsAdapter.notifyDataSetChanged();

		selectDocument(tab);

		return tab;
	}

	public void closeDocument(final T tab) {
		// Closing is posted to the UI thread; closeDocumentSync touches views, menus and the
		// drawer.
		AH.runOnUiThread(activity, new Runnable() {
			@Override
			public void run() {
				closeDocumentSync(tab);
			}
		});
	}

	public void closeDocumentSync(T tab) {
		// No-op with no tab, e.g. closeCurrentTab while nothing is selected.
		if (tab == null) return;

		tab.destroy();
		tabs.remove(tab);

		// Closing the current tab selects the last remaining one. Otherwise setCurTab recomputes
		// the index, which removal may have shifted: with [A,B,C] and C current, closing A moves
		// the index from 2 to 1.
		if (tab == curTab) {
			setCurTab(null);

			// reselect other tab
			if (tabs.size() > 0) selectPreviousTab();
		} else {
			setCurTab(curTab);
			tabsAdapter.notifyDataSetChanged();
		}

		// After the last tab closes, the activity title is restored and the drawer opens.
		if (tabs.size() == 0) {
			activity.setMenuToolbarTitle(activity.getActionbarTitle());

			if (activity.fragDrawer != null) activity.fragDrawer.openDrawer();
			updateActionBar();
		}
	}

	public void selectDocument(final T tab) {
		setCurTab(tab);

		// Updates each tab through setSelected; updateSelectedTab only sets the field.
		for (T cTab : tabs)
			cTab.setSelected(cTab == tab);

		updateActionBar();
	}

	public void closeCurrentTab() {
		closeDocument(curTab);
	}

	/**
	 * select previous tab, the last one in the list
	 */
	protected void selectPreviousTab() {
		// Throws on an empty list; the shown callers check size first.
		T tab = tabs.get(tabs.size() - 1);
		if (tab != null) selectDocument(tab);

	}

	/**
	 * Instantiates the subclass of BaseTabItem
	 *
	 * @param fragment the fragment owning the tab
	 * @param name     the tab name
	 */
	protected abstract T getNewTab(TabbedBaseContentFragment<T, APP, ACT> fragment, String name);

	// ///////////////// getters / setters //////////////////////////////

	/**
	 * @return true if a tab is selected
	 */
	public final boolean hasCurTab() {
		return curTab != null;
	}

	/**
	 * @return index of selected tab or -1
	 */
	public final int getCurTabIndex() {
		return curTabIndex;
	}

	/**
	 * @param curTabIndex select a tab on a specified index
	 */
	public void setCurTabIndex(int curTabIndex) {
		this.curTabIndex = curTabIndex;
		// An index outside the list throws; any negative value clears the selection.
		if (curTabIndex > -1) curTab = tabs.get(curTabIndex);
		else curTab = null;
		updateSelectedTab();
	}

	/**
	 * @return the current open doc
	 */
	public final T getCurTab() {
		return curTab;
	}

	/**
	 * @param curTab set current tab, null can be set
	 */
	public void setCurTab(T curTab) {
		this.curTab = curTab;
		// A tab not in the list keeps curTab set while the index becomes -1.
		if (curTab != null) curTabIndex = tabs.indexOf(curTab);
		else curTabIndex = -1;
		updateSelectedTab();
	}

	/**
	 * update selected property for each item
	 */
	protected void updateSelectedTab() {
		for (T item : tabs) item.selected = item == curTab;
	}

	protected void updateActionBar() {
		tabsAdapter.notifyDataSetChanged();

		// recreate action bar menu

		if (menu != null) {
			menu.clear();
			inflateMenu();
		}
	}

	// //////////////// ADAPTER ////////////////////////////
	protected TabsAdapter<T> getNewTabAdapter() {
		return new ActionBarTabsAdapter<T>(tabs,
				tabsHaveIcons,
				activity,
				menuToolbar,
				new Action1<Integer>() {
					@Override
					public void call(Integer i) {
						selectDocument(tabs.get(i));
					}
				}, null);
	}

	@Override
	protected void inflateMenu() {
		// Without an activity nothing is inflated, not even the base menu.
		if (activity == null) return;

		if (tabs.size() > 0) {
			activity.getMenuInflater().inflate(R.menu.menu_document, menu);

			MenuItem closeItem = menu.findItem(R.id.actionClose);
			closeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					TabbedBaseContentFragment.this.closeCurrentTab();
					// Returning false leaves the click unconsumed, so normal menu item dispatch
					// still runs for actionClose.
					return false;
				}
			});
		}
		super.inflateMenu();
	}

}

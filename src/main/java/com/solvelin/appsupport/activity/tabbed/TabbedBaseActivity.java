/*
 * Keeps a list of tabs in the application state and shows the content view of one tab at a time
 * inside a shared holder view. Tabs are built by reflection from the third type argument and added
 * through addTab. selectTab records the choice in the application state, hides the other tabs'
 * views, and refreshes the tab bar and the close menu item on the UI thread. That refresh
 * dereferences tabsAdapter and tabsLayout, which only initTabLayout assigns. The tab list belongs
 * to the application state and is locked while it is iterated or changed.
 */
package com.solvelin.appsupport.activity.tabbed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.BaseApplication;
import com.solvelin.appsupport.activity.BaseDrawerFragment;
import com.solvelin.appsupport.activity.state.AutoPersistable;
import com.solvelin.appsupport.adapter.tab.ActionBarTabsAdapter;
import com.solvelin.appsupport.adapter.tab.TabsAdapter;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.helper.BAH;
import com.solvelin.appsupport.runnables.Action1;
import com.google.android.material.tabs.TabLayout;
import com.javax.genericclasses.GenericClasses;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class TabbedBaseActivity
        <APP extends BaseApplication<? extends TabbedBaseApplicationState<T>>, DF extends BaseDrawerFragment<?>, T extends TabbedBaseActivityTab, AS extends TabbedBaseActivityState>
        extends BaseActivity<APP, DF, AS>
{
    public static final String TAB_ANONYMOUS_NAME_PREFIX = "Untitled ";
    /**
     * Shared by all instances and incremented once per unnamed tab, so the first unnamed tab is
     * "Untitled 1" and the next "Untitled 2"; it is static, so it restarts at 1 with each new
     * process.
     */
    public static int nextTabAnonymousNameId = 1;

    /**
     * Wraps the live list returned by getTabs, so it sees additions and removals without being
     * rebuilt; _updateActionBarAsync calls notifyDataSetChanged on it.
     */
    public TabsAdapter<T> tabsAdapter; // initialized in initTabLayout()

    public TabLayout tabsLayout;
    /**
     * Set in initContentLayout from the view with id tabsHolder; every tab's content view is added
     * to this group.
     */
    protected ViewGroup tabsContentsHolder;


    // ACTIVITY LIFECYCLE

    @Override
    public void onDrawerItemSelected(final int itemId)
    {
        // A Resources.NotFoundException from the id comparison is swallowed, so the superclass
        // still receives the item.
        try
        {
            // Choosing the new-tab drawer item creates a tab with a generated name, attaches its
            // view and selects it.
            if(itemId == R.id.actionNewTab)
            {
                T defaultTab = createTab(null);
                addTab(defaultTab);
            }
        } catch (android.content.res.Resources.NotFoundException e) {}

        // Called for every item, including the new-tab item handled above.
        super.onDrawerItemSelected(itemId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean handled = super.onCreateOptionsMenu(menu);
        // Runs after the superclass has handled the menu, so the close item matches the current
        // tab count.
        updateTabMenu();
        return handled;
    }

	@Override
	public void onPersistState()
	{
		ArrayList<T> tabs = getTabs();
		// The lock keeps other threads from adding or removing tabs while each one persists.
		synchronized (tabs)
        {
            for(final T tab : tabs)
                runHandled(new Runnable() { public void run() { tab.onPersistState(); } }); // run all, even if one throws exception
		}
		// Application-level state is persisted only after every tab has had its chance.
		super.onPersistState();
	}


    @Override
	protected void onDestroy()
    {
		super.onDestroy();
	}
	
	
	// START INITIALIZATIONS

	@Override
	protected void initState(@Nullable Bundle savedInstanceState, @Nullable Intent intent)
    {
		super.initState(savedInstanceState, intent);

		if(getTabs().size() == 0) // no tabs: delete any leftover persisted files
            AutoPersistable.deleteAllPersistFiles(app);
	}

	// STOP INITIALIZATIONS


	// APP state helpers
	@NonNull
	public ArrayList<T> getTabs()
    {
        TabbedBaseApplicationState<T> state;
        try
        {
            // Any failure while reading the application state is handled below by deleting the
            // saved state file and reading once more.
            state = app.getState();
        }
        catch (Throwable e)
        {
            // A ClassCastException here means the loaded state object is not the
            // TabbedBaseApplicationState this activity expects.
            if(e instanceof ClassCastException)
                D.e("ERROR maybe you have not set correct Application in Activity, or the same State class, or you changed the State and the previous saved state was read");
            D.e("ERROR e=" + e);
            e.printStackTrace();
            A.sendCustomException(e, false);

            // Drop the unreadable saved state and load again
            File stateFile = app.getStateFile();
            if(stateFile.exists())
            {
                D.w("Deleting stateFile=" + stateFile);
                stateFile.delete();
            }
            // Second read after the file is removed; an exception thrown here is not caught and
            // reaches the caller.
            state = app.getState();
        }
        // TabbedBaseApplicationState returns its own list rather than a copy, so callers lock and
        // change it directly.
        return state.getTabs();
    }

    @Nullable
    public T getSelectedTab()
    { return app.getState().getSelectedTab(); }

    /** client must add to some container */
    public T createTab(@Nullable String tabName)
    {
        try
        {
            // A null name becomes the prefix plus the counter; with the counter at 3 the name is
            // "Untitled 3" and the counter moves to 4.
            if(tabName == null)
                tabName = TAB_ANONYMOUS_NAME_PREFIX + (nextTabAnonymousNameId++);
            // Resolves the concrete type arguments declared by this subclass in the order APP, DF,
            // T, AS, so index 2 is the tab class.
            final Class<?>[] typedArguments = GenericClasses.resolveRawArguments(TabbedBaseActivity.class, this);
            Class<T> tabClass = (Class<T>) typedArguments[2];
            D.e("## tabClass=" + tabClass);

            // T must have a public constructor taking one String; every reflective failure is
            // rethrown wrapped in a RuntimeException.
            Constructor<T> constructor = tabClass.getConstructor(String.class);
            return constructor.newInstance(tabName);
        }
        catch (InstantiationException e)
        { throw new RuntimeException(e); }
        catch (IllegalAccessException e)
        { throw new RuntimeException(e); }
        catch (NoSuchMethodException e)
        { throw new RuntimeException(e); }
        catch (InvocationTargetException e)
        { throw new RuntimeException(e); }
    }

    @UiThread
    public void addTab(@NonNull T tab)
    {
        // The list is changed before the view is attached, and the view is attached before
        // selectTab, so setVisible has a view to show or hide.
        synchronized (getTabs())
        { getTabs().add(tab); }
        tab.addContentView(this, tabsContentsHolder);
        selectTab(tab);
    }

    /** Returns false if can't remove, true if remove(). Can't remove if tab not contained in tabs() */
    @UiThread
    public boolean removeTab(@NonNull T tab)
    {
        final ArrayList<T> tabs = getTabs();
        synchronized (tabs)
        {
            // The position is taken before removal because it is used to pick the replacement
            // selection.
            int pos = tabs.indexOf(tab);
            if(pos < 0)
            {
                A.sendDebugEvent("TabbedBaseActivity.removeTab() not in tabs", "tab=" + tab +
                        ", tabs.size=" + tabs.size() + ", trace=" + D.getTrace());
                return false;
            }
            tabs.remove(tab);

            // If we removed the selected tab, select the one now at its position, or the previous one
            if (tab == getSelectedTab())
            {
                // With tabs A, B, C and selected C at position 2, size becomes 2, so pos >= size
                // picks index 1 (B). Removing selected B at position 1 picks C, which now sits at
                // index 1.
                int size = tabs.size();
                if (size == 0)
                    selectTab(null);
                else
                    selectTab(tabs.get(pos >= size ? pos - 1 : pos));
            }
        }

        // The view is detached only after the list lock is released.
        tab.destroy();

        if(tabs.size() == 0)
        {
            // Update the tabs bar and the menu
            _updateActionBarAsync();

            // Remove all state so on next run to have a fresh new start
            AutoPersistable.deleteAllPersistFiles(app);
        }

        // Saves the reduced tab list and each remaining tab's state right away.
        onPersistState();
        return true;
    }

    public void selectTab(@Nullable T tab)
    {
        // A null tab clears the selection, which hides every tab's view in the next step.
        app.getState().setSelectedTab(tab);
        // Views are shown or hidden before the tab bar is refreshed.
        _updateTabsVisibility();
        _updateActionBarAsync();
    }

    /** Sets visible only for selected tab */
    protected void _updateTabsVisibility()
    {
        synchronized (getTabs())
        {
            for(T tab : getTabs())
            {
                // Compared by reference, so only the exact selected instance stays visible.
                boolean visible = tab == getSelectedTab();
                tab.setVisible(visible);
            }
        }
    }

    /** Called from various methods, without assumptions */
    protected void _updateActionBarAsync()
    {
        // May be called outside of the UI thread
        AH.runOnUiThread(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Update the pager tabs
                tabsAdapter.notifyDataSetChanged();

                // Update the pager tabs selected item.
                synchronized (getTabs())
                {
                    // indexOf returns -1 when nothing is selected or the selected tab is no longer
                    // in the list; the tab bar is then left alone.
                    int selectedPos = getTabs().indexOf(getSelectedTab());
                    if(selectedPos != -1)
                    {
                        // Assumes tab bar positions match list indexes; getTabAt returns null if
                        // the bar has fewer tabs than that.
                        TabLayout.Tab tabToSelect = tabsLayout.getTabAt(selectedPos);
                        if(tabToSelect != null)
                            tabToSelect.select(); // this call causes onTabSelected() to be called for listener
                    }
                }
                // Runs on the UI thread with the other updates, so the close item follows each
                // change of the tab list.
                updateTabMenu();
            }
        });
    }

    /** Shows the close menu item while there are tabs, removes it when there are none */
    protected void updateTabMenu()
    {
        // Before the menu exists there is nothing to update; onCreateOptionsMenu calls this again
        // once it does.
        if(optionsMenu == null)
            return;

        final ArrayList<T> tabs = getTabs();
        // Whether actionClose exists shows if menu_document is already inflated, so repeated calls
        // neither inflate it twice nor remove it twice.
        MenuItem closeItem = optionsMenu.findItem(R.id.actionClose);
        if(closeItem == null)
        {
            if(tabs.size() > 0)
            {
                getMenuInflater().inflate(R.menu.menu_document, optionsMenu);
                optionsMenu.findItem(R.id.actionClose).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Close always removes the selected tab, and removeTab then picks the next
                        // one to show.
                        T selectedTab = getSelectedTab();
                        if(selectedTab != null)
                            removeTab(selectedTab);
                        else
                            A.sendDebugEvent("close clicked without selected tab", "tabs=" + tabs);
                        // Returning false leaves the click unconsumed, so the normal options-item
                        // handling still receives it.
                        return false;
                    }
                });
            }
        }
        else
        {
            if(tabs.size() == 0)
                optionsMenu.removeItem(R.id.actionClose);
        }
    }

    @Override
    protected void initTabLayout()
    {
        super.initTabLayout();

        // The tab bar is inserted first, and the adapter is then built around the live tab list.
        tabsLayout = BAH.insertTabLayout(this);
        tabsAdapter = createTabAdapter();
    }

    @UiThread
	@Override
	protected void initContentLayout()
    {
        super.initContentLayout();

        // Add the root tab contents
        ViewGroup rootTabLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_basic_tab, null);
        // Each pass moves the current first child, because removing a child shifts the remaining
        // ones down to index 0.
        while(rootTabLayout.getChildCount() > 0) {
            View child = rootTabLayout.getChildAt(0);
            rootTabLayout.removeView(child);
            rootLayout.addView(child);
        }
        // Looked up after the children move into rootLayout, so the holder is found in the
        // activity's view tree.
        tabsContentsHolder = (ViewGroup) findViewById(R.id.tabsHolder);

        if(getTabs().size() > 0)
        {
            // Add a content view for each tab
            for (T tab : new ArrayList<T>(getTabs()))
                tab.addContentView(this, tabsContentsHolder);

            // Select the tab only after the view has been created
            selectTab(getSelectedTab());
        }
    }

    protected TabsAdapter<T> createTabAdapter()
    {
        // The callback receives the index of the tab chosen in the bar and selects the matching
        // tab in the list.
        return new ActionBarTabsAdapter<T>(getTabs(), true, this, menuToolbar, new Action1<Integer>()
        {
            @Override
            public void call(Integer tabIndex)
            {
                ArrayList<T> appTabs = getTabs();
                T tab = null;
                synchronized (appTabs)
                {
                    // The index can be past the end if tabs were removed, so the lookup is
                    // bounds-checked under the lock and selectTab runs outside it.
                    if(tabIndex < appTabs.size())
                        tab = appTabs.get(tabIndex);
                }

                if(tab != null)
                    selectTab(tab);
            }
        }, null);
    }

    @Override
    public void setMenuToolbarTitle(String title)
    { menuToolbar.setTitle(AH.isLandscapeOrientation(this) && getTabs().size() > 1 ? null : title); }

    @Override
    public boolean isMainAppActivity()
    { return true; }
}

/*
 * Runs a navigation drawer panel inside the host activity's DrawerLayout. It inflates the panel,
 * wires click listeners on known item views, and fills the optional language and theme spinners.
 * After the view is created, init finds the activity's drawer layout and attaches an
 * ActionBarDrawerToggle. The drawer opens by itself on a fresh start until the user has opened it
 * once, a fact kept in default shared preferences. Item clicks are logged to analytics, close the
 * drawer and are forwarded to the activity's onDrawerItemSelected.
 */
package com.solvelin.appsupport.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.LanguagesAdapter;
import com.solvelin.appsupport.adapter.ThemesAdapter;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Runnable1;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

public class BaseDrawerFragment<ACT extends BaseActivity<?, ?, ?>> extends Fragment {

    /**
     * Key of a boolean in default shared preferences, set true the first time the drawer is
     * opened; while it is false, init opens the drawer by itself.
     */
    protected static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";


    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;

    protected Spinner languageSpinner;

    /**
     * Loaded in onCreate before any view exists; this class only ever sets it to true, never back
     * to false.
     */
    protected boolean mUserLearnedDrawer;

    /**
     * The fragment's own root view, used as the drawer child passed to DrawerLayout for open,
     * close and isDrawerOpen.
     */
    protected View mFragmentContainerView;

    protected ViewGroup fragRootLayout;

    protected ACT activity;

    @Deprecated
    protected Context ct;

    /**
     * Set in onCreate only when saved state exists, so a recreated fragment keeps the restored
     * drawer state instead of opening it again.
     */
    protected boolean initialised;


    /**
     * Preselects the first adapter entry whose resourceId equals activity.app.settTheme; the loop
     * stops at the first match.
     */
    static public void initThemeSpinner(BaseActivity activity, Spinner themesSpinner)
    {
        final ThemesAdapter themesAdapter = new ThemesAdapter(activity, activity.app.settTheme);

        int themeItemPosition = -1;
        for (int i = 0; i != themesAdapter.getCount(); i++)
            if (themesAdapter.getItem(i).resourceId.equals(activity.app.settTheme))
            {
                themeItemPosition = i;
                break;
            }

        themesSpinner.setAdapter(themesAdapter);
        themesSpinner.setSelection(themeItemPosition);
        // Copied into a final local so the anonymous listener can move back to the position from
        // setup time when a restart is declined.
        final int finalThemeItemPosition = themeItemPosition;
        themesSpinner.setOnItemSelectedListener(new
                AdapterView.OnItemSelectedListener()
                {
                    // the first call comes from the initial selection, not from the user
                    boolean firstTimeSpinnerCalling = true;

                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
                    {
                        if (firstTimeSpinnerCalling)
                            firstTimeSpinnerCalling = false;
                        else
                        {
                            // Selections made before the activity reports itself initialised are
                            // ignored, and picking the theme already in use
                            // (activity.currentTheme) does nothing.
                            if (activity.isInitialised())
                            {
                                final ThemeInfo item = themesAdapter.getItem(position);
                                if (item != null && !item.resourceId.equals(activity.currentTheme))
                                {
                                    // The new theme is stored only when the restart is confirmed.
                                    // Declining moves the spinner back to the original item.
                                    activity.requestRestartActivityPermission(new Runnable1<Boolean>() {
                                        @Override
                                        public void run(Boolean confirmed) {
                                            if (confirmed) {
                                                activity.getSettings().edit()
                                                        .putString("sett_theme", item.resourceId)
                                                        .apply();
                                                activity.reload();
                                            } else {
                                                // Compares against the position from setup, not the
                                                // last picked one; the check avoids setting a
                                                // selection that is already shown.
                                                if (themesSpinner.getSelectedItemPosition() != finalThemeItemPosition)
                                                    themesSpinner.setSelection(finalThemeItemPosition);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        // Do nothing.
                    }

                });
    }

    /**
     * Must run after onCreateView, since it needs getView and the activity's R.id.drawer_layout;
     * an Error is thrown if either is missing.
     */
    public void init()
    {
        mFragmentContainerView = getView();
        if (mFragmentContainerView == null)
            throw new Error("mFragmentContainerView is null");

        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null)
            throw new Error("mDrawerLayout is null (maybe activity_basic_tab.xml was overridden?)");
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout //
                , R.string.t_navigation_drawer_open, R.string.t_navigation_drawer_close //
        )
        {
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                // Toggle callbacks can arrive after the fragment is removed, so work that needs
                // the activity is skipped then.
                if (!isAdded())
                    return;
            }

            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                if (!isAdded())
                    return;

                // Storing the flag on first opening stops later fresh starts from opening the
                // drawer automatically.
                if (!mUserLearnedDrawer)
                {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                BaseDrawerFragment.this.onDrawerOpened();
            }
        };

        // A fresh start with the flag false opens the drawer; after a rotation, savedInstanceState
        // is non-null, initialised is true and the drawer is left as restored.
        if (!initialised && canOpenDrawerOnAppStart())
            mDrawerLayout.openDrawer(mFragmentContainerView);

        // Posted to the layout's queue so the toggle indicator is synced after the current pass,
        // matching the drawer's actual open or closed state.
        mDrawerLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as listener is what makes the open and close callbacks above
        // fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        // Unchecked cast; because ACT erases to BaseActivity, a host that is not a BaseActivity
        // fails here with ClassCastException.
        activity = (ACT) context;
        ct = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null)
            initialised = true;

        try
        {
            // Any failure is written to the debug log and analytics and then swallowed, so
            // creation continues.
            setHasOptionsMenu(true);
        }
        catch (Throwable e)
        {
            D.e("e=" + e);
            e.printStackTrace();
            A.sendCustomException(e, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching; the returned root becomes getView, which init later uses.
        fragRootLayout = (ViewGroup) inflater.inflate(getFragmentLayoutId(), container, false);

        // actionNewTab and actionOpen are optional: if the layout lacks one, findViewById gives
        // null, listenItem throws, and the catch ignores it. actionSettings has no catch, so every
        // layout must contain it.
        try
        {
            listenItem(R.id.actionNewTab);
        }
        catch (Throwable e) {}

        try
        {
            listenItem(R.id.actionOpen);
        }
        catch (Throwable e) {}

        listenItem(R.id.actionSettings);

        _initLanguageSpinner(fragRootLayout);
        _initThemeSpinner(fragRootLayout);

        return fragRootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init runs here, once the root view exists, before the superclass callback.
        init();
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Subclasses override to supply their own layout, which must hold actionSettings and may hold
     * the spinners.
     */
    public int getFragmentLayoutId()
    {
        return R.layout.fragment_basic_drawer;
    }

    static public String DRAWER_IS_OPENED = "DRAWER_IS_OPENED";

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DRAWER_IS_OPENED, isDrawerOpen());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes the home item click to open or close the drawer; other items fall
        // through.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    // Util
    public boolean isDrawerOpen()
    {
        // The null check lets callers ask before init has run, returning false.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void openDrawer()
    {
        // Unlike closeDrawer there is no null check, so it must only be called after init.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer()
    {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    protected boolean canOpenDrawerOnAppStart()
    {
        return !mUserLearnedDrawer;
    }

    protected void listenItem(int id)
    {
        listenItem(fragRootLayout.findViewById(id));
    }

    protected void listenItem(View view)
    {
        final int id = view.getId();
        // Calling findViewById with a view's own id returns that view itself; the click logs the
        // id name and dispatches via selectItem.
        view.findViewById(id).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                logDrawerSelected(AH.getIdName(view));
                selectItem(id);
            }
        });
    }

    /**
     * Closes the drawer first, then forwards the id only while an activity is attached.
     */
    protected void onItemSelected(int itemId)
    {
        closeDrawer();
        if (activity != null)
            activity.onDrawerItemSelected(itemId);
    }

    @Deprecated // use onItemSelected
    protected void selectItem(int itemId)
    {
        onItemSelected(itemId);
    }

    /**
     * The language spinner is optional; without R.id.language_spinner the field stays null.
     */
    void _initLanguageSpinner(View containerView)
    {
        View v = containerView.findViewById(R.id.language_spinner);
        if (v != null)
        {
            languageSpinner = (Spinner) v;
            LanguagesAdapter.initLanguageSpinner(activity, languageSpinner);
        }
    }

    void _initThemeSpinner(View containerView)
    {
        View v = containerView.findViewById(R.id.theme_spinner);
        if (v != null)
        {
            initThemeSpinner(activity, (Spinner) v);
        }
    }

    public void logDrawerSelected(String id)
    {
        // Needs an attached activity; two events are sent per click, with the activity's simple
        // class name in their category.
        Class<? extends BaseActivity> actClass = activity.getClass();
        String actName = actClass.getSimpleName();
        A.sendBehaviorEvent("" + actName + " drawer", id, false, 0.01f);
        A.sendBehaviorEvent("" + actName + " drawer unq", id, false, 0f);
    }

    /**
     * Hook for subclasses, called after the learned flag is stored and only while the fragment is
     * added.
     */
    protected void onDrawerOpened() {};
}

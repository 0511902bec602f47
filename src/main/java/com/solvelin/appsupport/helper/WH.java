package com.solvelin.appsupport.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.solvelin.appsupport.R;
import com.zalvotec.helpers.Str;

/**
 * Methods for setting up views and UI
 */
public class WH {

    /**
     * Shows the tool tip above specified view
     */
    public static void showTip(View view, CharSequence tip) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        // Converts screen coordinates to offsets from the visible frame, which are used with
        // TOP|START Toast gravity.
        int x = loc[0] - visible.left;
        int y = loc[1] - visible.top;
        // The tip is placed 45sp above the view and shifted 30sp to the right.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 45, view.getResources().getDisplayMetrics());
        final int leftOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, view.getResources().getDisplayMetrics());


        Toast t = Toast.makeText(view.getContext(), tip, Toast.LENGTH_SHORT);
        // If there is no room 45sp above the view, the tip goes just below its bottom edge
        // instead.
        if (y - height >= 0)
            t.setGravity(Gravity.TOP | Gravity.START, x + leftOffset, y - height);
        else // too high, put tooltip below
            t.setGravity(Gravity.TOP | Gravity.START, x + leftOffset, y + view.getHeight());
        t.show();
    }

    /**
     * Sets up a long click listener for the specified view in order to show the given tooltip
     */
    public static void applyToolTipListener(final View view, final CharSequence tip) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTip(view, tip);
                // Returning false leaves the long click unconsumed, so other long click handling
                // still runs.
                return false;
            }
        });
    }

    public static void setToolTipListener(View widget, AttributeSet attrs) {
        if (widget != null && attrs != null) {
            // The TypedArray is recycled once the tip has been read.
            TypedArray a = widget.getContext().obtainStyledAttributes(attrs, R.styleable.WidgetExt);
            String tip = a.getString(R.styleable.WidgetExt_tip);
            if (!Str.isEmpty(tip))
                applyToolTipListener(widget, tip);
            a.recycle();
        }
    }

    /**
     * API-condition wrapper for View.setBackground(Drawable)
     *
     * @param view       The view that will receive the background
     * @param background The background - can be also null
     */
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable background) {
        // View.setBackground exists only from API 16; older versions use the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(background);
        else
            //noinspection deprecation
            view.setBackgroundDrawable(background);
    }


    public static interface OnToggleVisibilityListener {
        public void onToggleVisibility(Boolean visible);
    }

    public static interface OnSearchListener {
        public void onSearch(String query, Boolean submit);
    }

    public static interface SearchViewState {
        public String getSearchViewQuery();

        public void setSearchViewQuery(String query);
    }

    /**
     * Initialise the SearchView
     *
     * @param activity     Activity to display search bar (for the actionbar context that will be used)
     * @param menuId       SearchView is attached to the current Menu as an actionbar item - MenuItem id for the Search widget
     */
    public static androidx.appcompat.widget.SearchView initSearchView(final com.solvelin.appsupport.activity.BaseActivity activity, final SearchViewState state, int menuId, final OnSearchListener onSearchListener) {
        return initSearchView(activity, state, menuId, onSearchListener, null);
    }

    /**
     * Initialise the SearchView
     *
     * @param activity     Activity to display search bar (for the actionbar context that will be used) and feedback
     * @param menuId       SearchView is attached to the current Menu as an actionbar item - MenuItem id for the Search widget
     * @param onSearchListener When query is submitted or toggled. If query is null, the search was closed (cancelled)
     * @param onToggleVisibilityListener if not null, the listener will be notified
     */
    public static androidx.appcompat.widget.SearchView initSearchView(final com.solvelin.appsupport.activity.BaseActivity activity, final SearchViewState state, int menuId, final OnSearchListener onSearchListener,
                                                                      final OnToggleVisibilityListener onToggleVisibilityListener) {
        // activity.menu must already hold an item with menuId; otherwise findItem returns null.
        MenuItem searchItem = activity.menu.findItem(menuId);
        return initSearchView(activity, state, searchItem, onSearchListener, onToggleVisibilityListener);
    }

    /**
     * Initialise the SearchView
     *
     * @param onSearchListener When query is submitted or toggled. If query is null, the search was closed (cancelled)
     */
    public static androidx.appcompat.widget.SearchView initSearchView(final com.solvelin.appsupport.activity.BaseActivity activity, final SearchViewState state, MenuItem searchItem, final OnSearchListener onSearchListener) {
        return initSearchView(activity, state, searchItem, onSearchListener, null);
    }

    /**
     * Initialise the SearchView
     *
     * @param onSearchListener When query is submitted or toggled. If query is null, the search was closed (cancelled)
     * @param onToggleVisibilityListener if not null, the listener will be notified
     */
    public static androidx.appcompat.widget.SearchView initSearchView(final com.solvelin.appsupport.activity.BaseActivity activity, final SearchViewState state, MenuItem searchItem, final OnSearchListener onSearchListener,
                                                                      final OnToggleVisibilityListener onToggleVisibilityListener) {
        String query = null;
        if (state != null) {
            query = state.getSearchViewQuery();
        }

        // Built with the action bar context, so it takes the action bar theme.
        final androidx.appcompat.widget.SearchView sv = new androidx.appcompat.widget.SearchView(activity.getActionbarContext());
        // limit maximum width of search view
        final int LANDSCAPE_MAX_WIDTH_DP = 220;
        int maxWidth = AH.pxFromDp(activity, LANDSCAPE_MAX_WIDTH_DP);
        sv.setMaxWidth(maxWidth);

        // Collapsed when there is no saved query, expanded when one is being restored.
        sv.setIconified(query == null);

        MenuItemCompat.setActionView(searchItem, sv);
        // Here the state already holds this query, so the drawer is not closed.
        _setSearchViewQuery(activity, state, query);
        sv.setQuery(query != null ? query : "", false);

        // The open-click handler stores this init-time query again, not the text typed since.
        final String queryF = query;
        sv.setOnSearchClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _setSearchViewQuery(activity, state, queryF);
                if (onToggleVisibilityListener != null)
                    onToggleVisibilityListener.onToggleVisibility(true);
            }
        });
        sv.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                _setSearchViewQuery(activity, state, null);
                if (onToggleVisibilityListener != null)
                    onToggleVisibilityListener.onToggleVisibility(false);
                // A null query with submit false tells the listener that the search was closed.
                // Returning false keeps SearchView's default close behaviour of clearing and
                // collapsing.
                onSearchListener.onSearch(null, false);
                return false;
            }
        });
        sv.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The drawer is closed on every submit.
                if (activity != null && activity.fragDrawer != null)
                    activity.fragDrawer.closeDrawer();
                if (state != null)
                    state.setSearchViewQuery(query);
                // submit
                onSearchListener.onSearch(query, true);
                // Returning false leaves the default submit handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes are ignored; only submit triggers a search.
                return false;
            }
        });

        // manually call the listener for any re-init
        if (query != null)
            onSearchListener.onSearch(query, false);
        return sv;
    }

    protected static void _setSearchViewQuery(final com.solvelin.appsupport.activity.BaseActivity activity, final SearchViewState state, String query) {
        if (state != null) {
            if (activity != null && activity.fragDrawer != null) {
                // The drawer is closed only when the search goes from no query to a query.
                if (state.getSearchViewQuery() == null && query != null)
                    activity.fragDrawer.closeDrawer();
            }
            state.setSearchViewQuery(query);
        }
    }


    public static void _openSearchViewWithQuery(Activity activity, androidx.appcompat.widget.SearchView searchView, String query) {
        searchView.setIconified(false);
        searchView.setQuery(query, false);
        final EditText et = searchView.findViewById(R.id.search_src_text);
        //noinspection ConstantConditions
        et.setSelection(0);
        // The keyboard is hidden, so opening with a query does not bring it up.
        AH.hideKeyboard(activity, searchView);
    }

    public static AutoCompleteTextView _getSearchViewTextView(androidx.appcompat.widget.SearchView sv) {
        try {
            // Depends on fixed child positions: child 0, then child 2, then child 1, then child 0.
            // Any other structure throws, and null is returned.
            LinearLayout llEdit = (LinearLayout) sv.getChildAt(0);
            LinearLayout llEdit2 = (LinearLayout) llEdit.getChildAt(2);
            LinearLayout llEdit3 = (LinearLayout) llEdit2.getChildAt(1);
            return (AutoCompleteTextView) llEdit3.getChildAt(0);
        } catch (Throwable th) {
            return null; // SearchView layout differs from the expected structure
        }
    }
}

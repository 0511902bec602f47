package com.solvelin.appsupport.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.menu.MenuToolbar;
import com.google.android.material.tabs.TabLayout;

public class BAH {

    /** Inserts tab view into navigation component.
     * The correct position of the inserted tabs is computed from used navigation elements:
     * <ol>
     *     <li> <i>menuToolbar</i> - insert tabs inside (landscape mode only) </li>
     *     <li> (portrait mode only) follow after <i>top_toolbar_container</i> or the menu toolbar </li>
     *     <li> ...from beginning </li>
     * </ol>
     *
     * Inserted TabLayout will be hidden by default. */
    @NonNull
    public static TabLayout insertTabLayout(@NonNull Activity activity) {
        ViewGroup container = activity.findViewById(R.id.container);

        ViewGroup topToolbarContainer = activity.findViewById(R.id.top_toolbar_container);
        ViewGroup menuToolbar = activity.findViewById(R.id.compatToolbar);

        TabLayout tabLayout = new TabLayout(activity);
        tabLayout.setBackgroundColor(AH.getCurrentThemeAttrColor(activity, R.attr.tintPrimary));
        // Unselected tab text is white at 0x88 alpha, roughly half opacity.
        tabLayout.setTabTextColors(Color.parseColor("#88FFFFFF"), AH.getCurrentThemeAttrColor(activity, R.attr.textColorInverse));

        // Stays 0, the start of the container, when neither toolbar is a direct child of it.
        int insertIndex = 0;

        // follow top toolbar container if exists
        if (topToolbarContainer != null && topToolbarContainer.getParent() == container) {
            // The parent check above matters because indexOfChild returns -1 for a view that is
            // not a direct child.
            insertIndex = container.indexOfChild(topToolbarContainer) + 1;
        }
        // follow MenuToolbar
        else if (menuToolbar != null && menuToolbar.getParent() == container) {
            insertIndex = container.indexOfChild(menuToolbar) + 1;
        }

        // In landscape the tabs go inside the toolbar and insertIndex is unused. The cast assumes
        // compatToolbar is a MenuToolbar.
        if (AH.isLandscapeOrientation(activity))
            ((MenuToolbar) activity.findViewById(R.id.compatToolbar)).addView(tabLayout);
        else
            container.addView(tabLayout, insertIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden in both layouts until made visible.
        tabLayout.setVisibility(View.GONE);

        return tabLayout;
    }
}

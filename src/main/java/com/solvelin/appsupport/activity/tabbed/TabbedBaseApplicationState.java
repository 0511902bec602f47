/*
 * Application-wide state holding the ordered tab list and the selected tab, which the activity
 * reads and changes directly. The list is final and returned as is, so every caller shares one
 * instance. The selection is stored by reference and written to a parcel as its index in that
 * list.
 */
package com.solvelin.appsupport.activity.tabbed;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.activity.state.BaseApplicationState;
import com.solvelin.appsupport.helper.ParcelHelper;

import java.util.ArrayList;

public class TabbedBaseApplicationState<T extends TabbedBaseActivityTab> extends BaseApplicationState
{
    private static final long serialVersionUID = -6327177535788702799L;

    @NonNull
    private final ArrayList<T> tabs = new ArrayList<T>();

    /** null = no tab selected */
    @Nullable
    private T selectedTab;


	// CONSTRUCTORS

    /** Persistence */
	@SuppressWarnings("unused")
	public TabbedBaseApplicationState() { }

	/** Parcel */
    @SuppressWarnings({"unused", "unchecked"})
    protected TabbedBaseApplicationState(@NonNull Parcel in) { readFromParcel(in); }


    // GETTERS/SETTERS
    @NonNull
    public ArrayList<T> getTabs()
    { return tabs; }

    @Nullable
    public T getSelectedTab()
    { return selectedTab; }

    public void setSelectedTab(@Nullable T selectedTab)
    { this.selectedTab = selectedTab; }


    // PARCELABLE

    public void readFromParcel(@NonNull Parcel in)
    {
        // Reads the list first and the index second, the same order writeToParcel writes them.
        ParcelHelper.readGenericList(in, tabs);
        int selectedTabPos = in.readInt();
        // An index of 1 selects tabs.get(1); any negative value restores no selection.
        selectedTab = selectedTabPos >= 0 ? tabs.get(selectedTabPos) : null;
    }

    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        ParcelHelper.writeGenericList(dest, tabs);
        // indexOf writes -1 when nothing is selected or the selected tab is not in the list, which
        // reads back as null.
        dest.writeInt(tabs.indexOf(selectedTab));
    }

    @Override
    public String getPropertiesDebug()
    { return super.getPropertiesDebug() + ", selectedTab=" + selectedTab + ", tabs=" + tabs; }
}

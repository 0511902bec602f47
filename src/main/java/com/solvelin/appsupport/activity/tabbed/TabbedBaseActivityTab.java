/*
 * Base for one tab: a named item that owns a content view, creates it through createContentView,
 * places it in a parent group, shows or hides it and detaches it on destroy. The view field is
 * transient, so it is left out of serialization, and setVisible and destroy do nothing until
 * addContentView has run again. onPersistState and restoreState are empty hooks that subclasses
 * override. restoreState runs after the view is attached, and a failure removes the tab from its
 * TabbedBaseActivity.
 */
package com.solvelin.appsupport.activity.tabbed;

import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.activity.TabbedBaseContentFragment;
import com.solvelin.appsupport.adapter.item.ThumbItem;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

public abstract class TabbedBaseActivityTab extends ThumbItem
{
    private static final long serialVersionUID = -627885607600374309L;

    @Nullable
    private transient View contentView;

    /** Persistence */
    @SuppressWarnings("unused")
    public TabbedBaseActivityTab() {}

    public TabbedBaseActivityTab(@Nullable String anonymousName)
    { super(anonymousName, false, 0); }

    // PARCELABLE
    protected TabbedBaseActivityTab(@NonNull Parcel in)
    { readFromParcel(in); }

    /** Creates the content view, puts it into root and restores the tab's state;
     * if restoring fails, the tab is removed from the activity */
    @UiThread
    public void addContentView(@NonNull BaseActivity activity, @NonNull ViewGroup root)
    {
        // Create/pickup view
        contentView = createContentView(root);

        // Add view to root
        ViewParent parent = contentView.getParent();
        // A view with a different parent is detached first, since Android refuses to add a view
        // that still has a parent; a view already inside root is left where it is.
        if (root != parent)
        {
            // Detach the view from its previous parent
            if(parent != null)
                ((ViewGroup) parent).removeView(contentView);

            // Add the tab to the tabs root
            root.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Any failure while restoring shows a toast, is reported, and removes this tab. The cast
        // requires the activity to be a TabbedBaseActivity.
        try
        { restoreState(); }
        catch (Throwable e)
        {
            D.e(e);
            activity.toastNow(R.string.t_read_persisted_state_error_toast_v2);
            A.sendDebugEvent("TabbedBaseActivityTab.addContentView().restoreState() error",
                    "e=" + D.getExceptionInfo(e));
            ((TabbedBaseActivity) activity).removeTab(this);
        }
    }

    @UiThread
    @NonNull
    public abstract View createContentView(@Nullable ViewGroup root);

    /** PERSISTENCE */
    @SuppressWarnings("EmptyMethod")
    public void onPersistState()
    {}

    @UiThread
    @SuppressWarnings("EmptyMethod")
    public void restoreState()
    {}


    @Nullable
    public String getName()
    { return name; }

    @NonNull
    public String getUsableName() { return name == null ? TabbedBaseContentFragment.DEFAULT_TAB_NAME : name; }

    public void setVisible(boolean visible)
    {
        // Does nothing until addContentView has created the view; hidden tabs use GONE, so they
        // take no layout space.
        if(contentView != null)
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Nullable
    public View getContentView()
    { return contentView; }

    @UiThread
    public void destroy()
    {
        // Only detaches the view from its parent; the contentView reference itself is kept.
        if(contentView != null)
        {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        }
    }

    @Override
    public String toString()
    { return this.getClass().getSimpleName() + "(" + getPropertiesDebug() + ")"; }

    public String getPropertiesDebug()
    { return "name=\"" + name + "\""; }
}

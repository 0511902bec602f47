/*
 * Tab content item tied to a tabbed fragment and its activity, whose view is created, placed into
 * a parent and shown or hidden by its selected flag. rebuildViews creates a view through
 * createView, attaches it at the top or end of the parent, then reapplies the selection, which
 * switches between VISIBLE and GONE. destroy detaches the view and drops all references.
 */
package com.solvelin.appsupport.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.solvelin.appsupport.adapter.item.ThumbItem;

@Deprecated
public class BaseTabItem<TF extends TabbedBaseContentFragment<? extends BaseTabItem<?>, ?, ? extends TabbedContentBaseActivity<?, ?, ?, ?, ?>>>
		extends ThumbItem
{
	protected View view;
	protected ViewGroup parentView;

	public Context ct;
	public TF frag;
	public TabbedContentBaseActivity<?, ?, ?, ?, ?> activity;

	/**
	 * Reads frag.activity at once, so the fragment must already hold its activity.
	 */
	public BaseTabItem(TF frag, String name)
	{
		this.frag = frag;
		activity = frag.activity;
		ct = frag.activity;
		this.name = name;
	}

	public View getView()
	{
		return view;
	}

	public void rebuildViews(ViewGroup parentView)
	{
		rebuildViews(parentView, false);
	}

	// set default view used to show this tab, you can override to show a more complicated view -> and set setVisibility(boolean) accordingly
	public void rebuildViews(ViewGroup parentView, boolean insertAtTop)
	{
		// createView runs on every rebuild and a null view raises Error; oldParent only matters
		// when createView returns a view that is already attached.
		view = createView();
		if (view == null)
			throw new Error("invalid view=" + view);

		ViewParent oldParent = view.getParent();
		if (parentView == null && oldParent != null)
			parentView = (ViewGroup) oldParent;
		this.parentView = parentView;
		// The view is moved only when the target differs from its current parent; with insertAtTop
		// false it goes after the last child.
		if (parentView != null && parentView != oldParent)
		{
			if (oldParent != null)
				((ViewGroup) oldParent).removeView(view);
			parentView.addView(view, insertAtTop ? 0 : parentView.getChildCount(), getViewLayoutParams());
		}
		setSelected(selected);
	}

	protected ViewGroup.LayoutParams getViewLayoutParams()
	{
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setSelected(boolean selected)
	{
		// Needs a view, so it works only after rebuildViews and before destroy.
		if (view == null)
			throw new Error("invalid view=" + view);
		this.selected = selected;
		setVisibility(isViewVisible());
	}

	public void setVisibility(boolean visible)
	{
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Override to hide a selected item or show an unselected one.
	 */
	protected boolean isViewVisible()
	{
		// here you can test if this item is allowed to or needs to be shown
		return selected;
	}

	public void destroy()
	{
		if (parentView != null)
		{
			parentView.removeView(view);
			parentView = null;
		}
		ct = null;
		frag = null;
		view = null;
		activity = null;
	}

	public View createView()
	{ // default view if not defined - basic edittext
		EditText editText = new EditText(ct);
		editText.setText("Sample content\nfor " + name);
		return editText;
	}

}

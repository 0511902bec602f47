/*
 * Activity base hosting one content fragment, tagged "frag" in R.id.container, with a layout
 * chosen by whether there is a drawer. During content layout setup the fragment manager's existing
 * fragment is reused, otherwise a new instance of the second generic type argument F is created
 * and added. Drawer selections are forwarded to the fragment, and onPostCreate calls
 * onInitFinished if it is not yet initialised.
 */
package com.solvelin.appsupport.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.state.BaseActivityState;
import com.javax.genericclasses.GenericClasses;

@SuppressWarnings({ "WeakerAccess", "UnusedReturnValue" })
@Deprecated
public abstract class ContentBaseActivity<
		APP extends BaseApplication<?>
				, F extends BaseContentFragment<?, ?>
				, DF extends BaseDrawerFragment<?>
				, AS extends BaseActivityState
		>
		extends BaseActivity<APP, DF, AS>
{
	public F frag; // content fragment

	@Override
	protected int getLayoutId()
	{
		return hasDrawer() ? R.layout.activity_basic_content_with_drawer : R.layout.activity_basic_content;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// notify the fragment once if it wasn't initialised yet
		if (frag != null && !frag.initialised)
			frag.onInitFinished();
	}

	@Override
	protected void initContentLayout()
	{
		super.initContentLayout();

		initFragment(); // add fragment or get instance if it was already there
	}

	@Override
	public void onDrawerItemSelected(final int itemId)
	{
		super.onDrawerItemSelected(itemId);
		if (frag != null)
			frag.onDrawerItemSelected(itemId);
	}

	@Override
	public boolean isFinishingOrDestroyed() { return false; }

	@Override
	protected void onDestroy()
	{
		this.frag = null;
		super.onDestroy();
	}

	/**
	 * Reuses the content fragment if it is already attached, otherwise creates and adds a new one
	 */
	protected void initFragment()
	{
		FragmentManager manager = getSupportFragmentManager();
		// Unchecked cast; whatever fragment carries the "frag" tag is assumed to be of type F.
		frag = (F) manager.findFragmentByTag("frag");

		if (frag == null)
		{
			// add fragment to container
			frag = this.getNewFragment();
			// The null check covers subclasses whose getNewFragment override returns null.
			if (frag != null)
			{
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(R.id.container, frag, "frag");
				// commit schedules the add on the main thread rather than running it now, but frag
				// is set right away.
				ft.commit();
			}
		}
	}

	// F is created reflectively and needs an accessible no-argument constructor; reflective
	// failures are rethrown as RuntimeException.
	protected F getNewFragment()
	{
		try
		{
			return (F) _getBasicActivityGenericType(1).newInstance();
		}
		catch (InstantiationException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	private <T> Class<T> _getBasicActivityGenericType(int idx)
	{
		// Index 1 corresponds to F in the parameter order APP, F, DF, AS.
		Class<?>[] cls = GenericClasses.resolveRawArguments(ContentBaseActivity.class, this);
		//noinspection unchecked
		return (Class<T>) cls[idx];
	}

}

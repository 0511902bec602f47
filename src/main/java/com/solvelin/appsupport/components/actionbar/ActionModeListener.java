package com.solvelin.appsupport.components.actionbar;

import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelin.appsupport.runnables.Runnable2;

/**
 * One state of ActionModeCompat: the callback of a started action mode plus the listeners that
 * ActionModeCompat runs when the mode starts, is done or closes. Menu items carry their own click
 * listeners, so onActionItemClicked handles nothing.
 */
public abstract class ActionModeListener implements ActionMode.Callback {
	protected ActionModeCompat actionModeCompat;
	protected ActionMode actionMode;
	/**
	 * Cleared by ActionModeCompat around its own finish() calls, so only a close by the user (X or
	 * back) runs the done events.
	 */
	protected boolean runCloseActionModeOnDestroy = true;
	protected Runnable onStartedActionModeListener;
	protected Runnable onDoneActionModeListener;
	protected Runnable2<ActionModeListener, Boolean> onClosedActionModeListener;
	protected Drawable closeButtonIconDrawable;
	protected int closeButtonIconResId;

	public ActionModeListener(ActionModeCompat actionModeCompat) {
		this.actionModeCompat = actionModeCompat;
	}

	public void setOnStartedActionModeListener(Runnable onStartedActionModeListener) {
		this.onStartedActionModeListener = onStartedActionModeListener;
	}

	public void setOnDoneActionModeListener(Runnable onDoneActionModeListener) {
		this.onDoneActionModeListener = onDoneActionModeListener;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (runCloseActionModeOnDestroy && !actionModeCompat.pendingDetachDestroy)
			actionModeCompat.triggerOnDoneEvents();
	}
}

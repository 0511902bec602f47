/*
 * Drives a toolbar action mode for a BaseActivity, with at most one current ActionModeListener
 * state and a history stack of states to reopen. List clicks and long clicks toggle row checks,
 * then updateSelectionListenerVisibility starts, updates or closes the mode based on the checked
 * count. startActionMode closes any open state and may push it onto statesHistory before starting
 * the new one. closeActionMode finishes the mode, clears list selection, runs the closed callback
 * and then pops and reopens the newest history state. The flag runCloseActionModeOnDestroy is
 * cleared around each finish() or start so the listener sees which close it is in.
 */
package com.solvelin.appsupport.components.actionbar;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.adapter.recyclable.AdapterWrapper;
import com.solvelin.appsupport.components.ListViewWrapper;
import com.solvelin.appsupport.runnables.Runnable2;

import java.util.ArrayList;

public class ActionModeCompat {
	public interface OnListItemClickListener<T> {
		void onListItemClick(T item);
	}

	protected ActionModeListener actionModeListener;
	protected BaseActivity<?, ?, ?> activity;
	/**
	 * Stack of states to reopen, newest last; only closePreviousIfNecessary pushes and only a
	 * plain closeActionMode pops.
	 */
	protected ArrayList<ActionModeListener> statesHistory = new ArrayList<>();
	/**
	 * Set by onActivityDetach and reset to false at the end of every startActionMode call.
	 */
	protected boolean pendingDetachDestroy = false;

	public ActionModeCompat(BaseActivity<?, ?, ?> activity) {
		this.activity = activity;
	}

	@Deprecated
	public <T> void prepareListViewForMultiSelect(OnListItemClickListener<T> onItemSelected, final ListActionModeListener listActionModeListener) {
		prepareListViewForMultiSelect(new ListViewWrapper(listActionModeListener.listView), onItemSelected, listActionModeListener);
	}

	/**
	 * Requires CHOICE_MODE_NONE because checks are kept by the listener, not the ListView; both
	 * conditions throw Error rather than returning.
	 */
	public <T> void prepareListViewForMultiSelect(ListViewWrapper listViewWrapper, OnListItemClickListener<T> onItemSelected, final ListActionModeListener listActionModeListener) {
		if (listActionModeListener == null)
			throw new Error("invalid listActionModeListener=" + listActionModeListener);
		final AdapterWrapper adapter = listActionModeListener.adapter;
		ListActionModeListener.setAdapter(listViewWrapper, adapter);
		if (listViewWrapper.getChoiceMode() != ListView.CHOICE_MODE_NONE)
			throw new Error("Invalid listView.getChoiceMode()=" + listViewWrapper.getChoiceMode() + ". Must be AbsListView.CHOICE_MODE_NONE");
		listViewWrapper.setOnTouchListeners(activity, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Every tap toggles the row first. Without an open mode the selection is then
				// cleared right away: tapping row 3 checks it, deselectIfList unchecks it, and
				// onItemSelected gets the adapter item at 3.
				listActionModeListener.setChecked(position, !listActionModeListener.isChecked(position));

				if (listActionModeListener.actionMode == null) {
					deselectIfList(listActionModeListener);
					if (onItemSelected != null)
						onItemSelected.onListItemClick((T) adapter.getItem(position));
				} else
					updateSelectionListenerVisibility(listActionModeListener, position);

				// Redraw so the rows show the changed check state.
				adapter.notifyDataSetChanged();
			}
		}, new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				processItemLongClick(listActionModeListener, adapter, position);
				// Returning true consumes the long click, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/**
	 * Starts a fresh selection when no mode is open, so a long press on row 5 leaves only row 5
	 * checked, then opens the mode with a count of 1; inside an open mode it just toggles the row.
	 */
	public void processItemLongClick(ListActionModeListener listActionModeListener, AdapterWrapper adapter, int position) {
		// started selection - allow to disable this selection by click a selected line
		if (listActionModeListener.actionMode == null)
			listActionModeListener.deselect(); // user wants to perform new selection
		listActionModeListener.setChecked(position, !listActionModeListener.isChecked(position));

		updateSelectionListenerVisibility(listActionModeListener, position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A count above zero starts the mode or refreshes it, and zero closes it. When starting, the
	 * title comes from the pressed position; when refreshing, it shows "N selected", or for one
	 * row that row's own text.
	 */
	protected void updateSelectionListenerVisibility(final ListActionModeListener actionModeListener, final Integer position) {
		int countSelected = actionModeListener.countSelected();

		if (countSelected > 0) {
			if (actionModeListener.actionMode == null) {
				// started selection - allow to disable this selection by click a selected line

				actionModeListener.setOnStartedActionModeListener(new Runnable() {
					@Override
					public void run() {
						if (actionModeListener.actionMode != null) {
							Object item = actionModeListener.adapter.getItem(position);
							actionModeListener.actionMode.setTitle(item != null ? item.toString() : "item at " + position + " is " + item);
						}
					}
				});

				actionModeListener.setOnDoneActionModeListener(new Runnable() {
					@Override
					public void run() {
						// this should not call triggerOnDoneEvents() => not change its state
						actionModeListener.closeListActionMode();
					}
				});

				// rememberList true makes any other open state go onto the history, so it comes
				// back when this selection closes.
				startActionMode(actionModeListener, false, true);
			} else {
				// ActionMode already started - update its title and menu
				actionModeListener.actionMode.setTitle(countSelected > 1 ? countSelected + " selected" : actionModeListener.getFirstSelected().toString());

				Menu menu = actionModeListener.actionMode.getMenu();
				menu.clear();
				// The menu is cleared and rebuilt so its items can depend on the new selection.
				actionModeListener.onCreateActionMode(actionModeListener.actionMode, menu);
			}

		} else {
			closeActionMode();
		}
	}

	public void setState(ActionModeListener actionModeListener) {
		this.actionModeListener = actionModeListener;
	}

	public ActionModeListener getActionModeListener() {
		return this.actionModeListener;
	}

	/**
	 * @param rememberList if current state should be put to history
	 */
	protected void closePreviousIfNecessary(ActionModeListener openNewState, boolean rememberList) {
		ActionModeListener previousState = this.actionModeListener;
		if (previousState != null && previousState.actionMode != null) {
			// Passing the new state stops closeActionMode from popping the history, which would
			// otherwise reopen a state in the middle of this switch.
			closeActionMode(openNewState, true, false);
			if (openNewState != null && rememberList)
				statesHistory.add(previousState);
		}
	}

	public void startActionMode(ActionModeListener newState, boolean forceChangeListener, boolean rememberList) {
		if (newState == null)
			throw new Error("newState=" + newState);

		// Reopening the state that is already shown never pushes it onto the history;
		// forceChangeListener still closes and restarts it.
		boolean actionModeOpened = isActionModeOpened();
		boolean sameListener = actionModeOpened && this.actionModeListener == newState;
		if (sameListener)
			rememberList = false;
		if (!sameListener || forceChangeListener) {
			// openNewState or forceReopenListener
			ActionModeListener previousState = this.actionModeListener;

			closePreviousIfNecessary(newState, rememberList);

			// prevent previous mode from calling onDoneActionModeListener()
			if (previousState != null)
				previousState.runCloseActionModeOnDestroy = false;

			newState.actionMode = activity.menuToolbar.startActionMode(newState); // triggers onCreateActionMode( if necessary )

			// previous state can call onDoneActionModeListener() now
			if (previousState != null)
				previousState.runCloseActionModeOnDestroy = true;

			// Assigned only after the start, so closePreviousIfNecessary above still saw the old
			// state as current.
			this.actionModeListener = newState;

			Runnable startCallback = newState.onStartedActionModeListener;
			if (startCallback != null) {
				startCallback.run();
			}

			// Icon priority: the listener's drawable, then its resource id if positive, then the
			// default back arrow; nothing is done if the layout has no such button.
			ImageView closeBtn = (ImageView) activity.findViewById(R.id.action_mode_close_button);
			if (closeBtn != null) {
				if (newState.closeButtonIconDrawable != null)
					closeBtn.setImageDrawable(newState.closeButtonIconDrawable);
				else if (newState.closeButtonIconResId > 0)
					closeBtn.setImageResource(newState.closeButtonIconResId);
				else
					closeBtn.setImageResource(R.drawable.ic_arrow_back_black_24dp);
			}
		} else {
			// same state already open - only rebuild its menu
			if (actionModeOpened) {
				Menu menu = this.actionModeListener.actionMode.getMenu();
				menu.clear();
				this.actionModeListener.onCreateActionMode(this.actionModeListener.actionMode, menu);
			}
		}

		pendingDetachDestroy = false;
	}

	/**
	 * A listener with a done callback decides how to close. Otherwise the state is closed without
	 * calling finish() on its ActionMode.
	 */
	public void triggerOnDoneEvents() {
		if (actionModeListener != null) {
			Runnable doneCallback = actionModeListener.onDoneActionModeListener;
			if (doneCallback != null) {
				doneCallback.run(); // this should call closeActionMode()
			} else {
				closeActionMode(null, false, false);
			}
		}
	}

	public void closeActionMode() {
		closeActionMode(null);
	}

	protected void closeActionMode(ActionModeListener startingNewState) {
		closeActionMode(startingNewState, true, false);
	}

	/**
	 * Returns early when nothing is open. Passing closeVisibleActionMode false skips finish();
	 * closedByUser is only forwarded to the closed callback.
	 */
	protected void closeActionMode(ActionModeListener startingNewState, boolean closeVisibleActionMode, boolean closedByUser) {
		if (actionModeListener == null)
			return;
		if (actionModeListener.actionMode == null)
			return;

		if (closeVisibleActionMode) {
			// The flag is false only while finish() runs, so the listener can tell this
			// programmatic finish apart.
			actionModeListener.runCloseActionModeOnDestroy = false;
			actionModeListener.actionMode.finish();
			actionModeListener.runCloseActionModeOnDestroy = true;
		}

		ActionModeListener currentState = actionModeListener;
		// Captured before the state is cleared, since the callback is read from the state.
		Runnable2<ActionModeListener, Boolean> doneCallback = currentState.onClosedActionModeListener;
		if (currentState.actionMode != null) {
			deselectIfList(currentState);
			currentState.actionMode = null;
			actionModeListener = null;
		}

		// call user callback after actionMode.finish()
		// so they can be recreated
		if (doneCallback != null) {
			doneCallback.run(startingNewState, closedByUser);
		}

		// A state that is starting replaces this one, so the history is reopened only on a plain close.
		if (startingNewState == null && statesHistory.size() > 0) {
			int lastStateIndex = statesHistory.size() - 1;
			ActionModeListener previousState = statesHistory.get(lastStateIndex);
			statesHistory.remove(lastStateIndex);
			// rememberList false keeps the popped state from being pushed back onto the history as
			// it reopens.
			startActionMode(previousState, false, false);
		}
	}

	protected void deselectIfList(ActionModeListener actionModeListener) {
		if (actionModeListener instanceof ListActionModeListener)
			((ListActionModeListener) actionModeListener).deselect();
	}

	public boolean isActionModeOpened() {
		return getActionModeListener() != null && getActionModeListener().actionMode != null;
	}

	public void onActivityDetach() {
		pendingDetachDestroy = true;
	}
}

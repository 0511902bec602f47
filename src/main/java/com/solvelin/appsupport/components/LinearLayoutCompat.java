/*
 * Keeps a checked flag and mirrors each change into activated before asking for a drawable-state
 * refresh. onCreateDrawableState then adds state_checked, so selectors keyed on either state
 * follow the flag.
 */
package com.solvelin.appsupport.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout that can be checked; checked shows as the checked and activated drawable states.
 */
public class LinearLayoutCompat extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

	private boolean checked;

	public LinearLayoutCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value returns early and skips the activated update and the state refresh.
		if(this.checked == checked)
			return;
		this.checked = checked;
		setActivated(checked);
		refreshDrawableState();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved because mergeDrawableStates writes into the array's spare
		// space; without it, state_checked would have no room.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(checked)
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		return drawableState;
	}
}

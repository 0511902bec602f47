package com.solvelin.appsupport.components.menu.listener;

import android.widget.SeekBar;

/**
 * Passes every progress change, set by the user or from code, to onChanged.
 */
public abstract class OnProgressChangedListener implements SeekBar.OnSeekBarChangeListener {

	public abstract void onChanged(int progress);

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		onChanged(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

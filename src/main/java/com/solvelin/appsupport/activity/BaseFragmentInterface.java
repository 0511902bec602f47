package com.solvelin.appsupport.activity;

/**
 * What a content fragment answers to its activity: whether it is set up, and drawer selections.
 */
public interface BaseFragmentInterface {
	boolean isInitialised();

	void onDrawerItemSelected(int itemId);
}

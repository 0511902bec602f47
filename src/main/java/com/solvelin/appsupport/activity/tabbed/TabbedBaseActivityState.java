package com.solvelin.appsupport.activity.tabbed;

import com.solvelin.appsupport.activity.state.BaseActivityState;

/**
 * Activity state of TabbedBaseActivity; the tabs themselves live in the application state.
 */
public class TabbedBaseActivityState extends BaseActivityState {
	private static final long serialVersionUID = 3362818405530964877L;
}

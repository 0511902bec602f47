package com.solvelin.appsupport.activity;

import com.solvelin.appsupport.activity.state.BaseApplicationState;

/**
 * Application whose screens all start from one main activity, which the subclass names.
 */
public abstract class TasksApplication extends BaseApplication<BaseApplicationState> {
	/**
	 * BaseActivity.isMainAppActivity() compares the running activity's class with this one.
	 */
	protected abstract Class<?> getMainActivityClass();
}

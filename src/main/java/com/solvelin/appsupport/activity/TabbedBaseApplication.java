package com.solvelin.appsupport.activity;

import com.solvelin.appsupport.activity.tabbed.TabbedBaseApplicationState;

/**
 * Base Application class, extends BaseApplication
 */
public class TabbedBaseApplication<S extends TabbedBaseApplicationState> extends BaseApplication<S> {

}

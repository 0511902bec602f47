/*
 * Returns MainActivity from the base application's main-activity hook; nothing else is customized.
 */
package com.solvelin.arguments;

import com.solvelin.appsupport.activity.TasksApplication;

public class MainApplication extends TasksApplication {
    @Override
    protected Class<?> getMainActivityClass() { return MainActivity.class; }
}

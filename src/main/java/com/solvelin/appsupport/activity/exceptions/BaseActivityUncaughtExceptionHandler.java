/*
 * Runs as a thread's uncaught-exception handler. It first hands the throwable to the owning
 * BaseActivity through handleException(ex, true). It then forwards the throwable to the handler
 * that was the process default when this one was built, or to the handler passed in.
 */
package com.solvelin.appsupport.activity.exceptions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseActivity;
import com.zalvotec.analytics.A;

import java.lang.ref.WeakReference;

public class BaseActivityUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Nullable
	private final Thread.UncaughtExceptionHandler defaultExceptionHandler;
	/**
	 * Held weakly so the handler does not keep the activity alive; once the activity is collected,
	 * that step is skipped and only the previous handler runs.
	 */
	@NonNull
	private final WeakReference<BaseActivity> activityRef;

	public BaseActivityUncaughtExceptionHandler(@NonNull BaseActivity activity) {
		this(activity, Thread.getDefaultUncaughtExceptionHandler());
	}

	public BaseActivityUncaughtExceptionHandler(@NonNull BaseActivity activity, @Nullable Thread.UncaughtExceptionHandler defaultExceptionHandler) {
		activityRef = new WeakReference<>(activity);
		this.defaultExceptionHandler = defaultExceptionHandler;
	}

	@Nullable
	public Thread.UncaughtExceptionHandler getDefaultExceptionHandler() {
		return defaultExceptionHandler;
	}

	// called if a thread has an error
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// last error handler
		try {
			BaseActivity activity = activityRef.get();
			if (activity != null)
				activity.handleException(ex, true);
		} catch (Throwable t) {
			// A failure inside the activity's handling is caught so that the previous handler
			// below still runs; the '!= this' test there keeps this handler from calling itself
			// when it was passed as its own default.
			A.sendDebugEvent("Unhandled exception handling error", "e=" + t);
		}

		// call the original handler if exists
		if (defaultExceptionHandler != null && defaultExceptionHandler != this)
			defaultExceptionHandler.uncaughtException(thread, ex);
	}
}

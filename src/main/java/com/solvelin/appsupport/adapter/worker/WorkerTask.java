/*
 * Runs one unit of background work tied to a single recycled list item. run() executes runTask on
 * the worker thread and, if runTask reports success and the task was not canceled, posts a finish
 * callback to the UI thread. The callback fires only while the item still points at this task, so
 * a reused view ignores stale results.
 */
package com.solvelin.appsupport.adapter.worker;

import android.app.Activity;

public abstract class WorkerTask<T, WRI extends WorkerRecycledItem<T>> implements Runnable {
    public boolean canceled;

    protected Activity activity;
    protected WRI recycledItem;
    protected Runnable onLoadFinishedListener, onLoadFinishedPrivateListener = new Runnable() {
        @Override
        public void run() {
            // set it only if it was not reused by another item
            if (recycledItem.task == WorkerTask.this) {
                onLoadFinishedListener.run();
                // Clearing the link marks the item as having no pending task.
                recycledItem.task = null;
            }
        }
    };

    public WorkerTask(Activity activity, WRI recycledItem, Runnable onLoadFinishedListener) {
        this.activity = activity;
        this.recycledItem = recycledItem;
        this.onLoadFinishedListener = onLoadFinishedListener;
    }

    /**
     * Returns true when there is a result to show; false skips the finish callback.
     */
    abstract public boolean runTask();

    @Override
    public void run() {
        // A task canceled while still queued does nothing.
        if (canceled)
            return;
        if (runTask()) {
            if (canceled)
                return; // canceled while the task was running
            activity.runOnUiThread(onLoadFinishedPrivateListener);
        }
    }

    public void cancel() {
        canceled = true;
    }

}

package com.solvelin.appsupport.adapter.worker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvotec.debug.D;

import java.util.List;

/**
 * Array adapter whose rows each own a WRI holder stored as the view tag, with slow per-row work
 * queued on a shared WorkerThread.
 */
public abstract class WorkerArrayAdapter<T, WRI extends WorkerRecycledItem<T>> extends ArrayAdapter<T> {
    protected Activity activity;
    protected WorkerThread worker;

    public WorkerArrayAdapter(Activity activity, int resource, WorkerThread worker, List<T> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.worker = worker;
    }

    // get the recyclable item(equivalent to a UI item)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the recyclable item underlying the UI item
        WRI recycledItem = getRecycledItemView(convertView, position);

        // launch the background task on change and ONLY if it has a background task
        // if it has no background task then it's job is done(a non background showing is much simpler)
        // item might have a task and for some reason it's not wanted/required
        if (recycledItem.itemHasChanged) {
            runTask(recycledItem);
        }

        // A subclass that never sets itemRootLayout fails here instead of handing the list a null
        // view.
        if (recycledItem.itemRootLayout == null) {
            throw new Error("invalid recycledItem.itemRootLayout=" + recycledItem.itemRootLayout);
        }
        return recycledItem.itemRootLayout;
    }

    /**
     * Reuses convertView only when it carries a tag and mustCreateNewView agrees. Otherwise a new
     * holder and view are built and linked both ways.
     */
    protected WRI getRecycledItemView(View convertView, int position) {
        T item = getItem(position);
        boolean mustCreateNewView = (convertView == null);
        if (!mustCreateNewView) {
            Object tag = convertView.getTag();
            if (tag == null)
                mustCreateNewView = true;
            else
                mustCreateNewView = mustCreateNewView((WRI) tag);
        }

        WRI recycledItem = null;
        if (mustCreateNewView) {
            recycledItem = getNewRecycledItem();
            convertView = getNewView(recycledItem);
            convertView.setTag(recycledItem);
            recycledItem.itemRootLayout = convertView;
        } else
            recycledItem = (WRI) convertView.getTag();

        // Identity comparison: an equal but distinct item object still counts as changed and
        // reloads.
        boolean itemHasChanged = recycledItem.item != item;
        recycledItem.item = item;
        if (itemHasChanged && recycledItem.task != null) {
            // the view is reused for another item, so its pending task is obsolete
            worker.cancelTask(recycledItem);
        }
        recycledItem.itemHasChanged = itemHasChanged;
        return recycledItem;
    }

    abstract public WRI getNewRecycledItem();

    abstract public View getNewView(WRI recycledItem);

    public boolean mustCreateNewView(WRI recycledItem) { return false; }

    /**
     * The default task only logs and returns false, so no finish listener runs. Subclasses supply
     * the real work.
     */
    protected void runTask(WRI recycledItem) {
        runTask(recycledItem, new WorkerTask<T, WRI>(activity, recycledItem, worker) {

            @Override
            public boolean runTask() {
                D.e("Override and add here background code!");
                return false;
            }

        });
    }

    protected boolean itemHasTask(WRI recycledItem) {return true;}

    /**
     * The holder keeps its task so a later item change can cancel it and the finish callback can
     * tell whether the task is still current.
     */
    protected void runTask(WRI recycledItem, WorkerTask task) {
        if (itemHasTask(recycledItem)) {
            recycledItem.task = task;
            worker.addTask(task);
        }
    }

}

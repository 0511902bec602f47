package com.solvelin.appsupport.adapter.worker;

import android.view.View;

/**
 * Holder of one list row: the item shown, the row's view and the background task loading it.
 */
public class WorkerRecycledItem<T> {
    public T item;
    public View itemRootLayout;
    public boolean itemHasChanged;
    public WorkerTask<?, ?> task;
}

package com.solvelin.appsupport.adapter.worker.thumbnail;

import android.graphics.Bitmap;

import com.solvelin.appsupport.adapter.worker.WorkerRecycledItem;

/**
 * Row holder that also keeps the row's thumbnail and the path it was loaded from.
 */
public class ThumbnailRecycledItem<T> extends WorkerRecycledItem<T> {
    public String thumbnailPath = "";
    public Bitmap thumbnailBitmap;
}

/*
 * Loads a size-bounded thumbnail bitmap into a recycled list item on the worker thread. Subclasses
 * supply the path, and runTask compares it with the item's current path and bitmap. The old bitmap
 * is recycled before it is replaced or cleared. runTask returns true only when a new bitmap was
 * actually loaded and the task was not canceled, which is what triggers the UI-thread finish
 * callback in WorkerTask.
 */
package com.solvelin.appsupport.adapter.worker.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.solvelin.appsupport.adapter.worker.WorkerTask;
import com.zalvotec.Common.BitmapLoader;
import com.zalvotec.debug.D;

import java.io.IOException;

public abstract class ThumbnailTask<T> extends WorkerTask<T, ThumbnailRecycledItem<T>> {
    protected int thumbSizeX, thumbSizeY;

    public ThumbnailTask(Activity activity, ThumbnailRecycledItem<T> recycledItem, int thumbSizeX, int thumbSizeY, Runnable onLoadFinishedListener) {
        super(activity, recycledItem, onLoadFinishedListener);
        this.thumbSizeX = thumbSizeX;
        this.thumbSizeY = thumbSizeY;
    }

    abstract public String getThumbnailPath();

    @Override
    public boolean runTask() {
        boolean thumbLoaded = false;
        try {
            // Cancel checks between steps abandon the work early, and returning false means no
            // finish callback runs.
            if (canceled)  return false;
            String thumbPath = getThumbnailPath();
            if (canceled)  return false;
            // A null path means no thumbnail: the item is reset to an empty path with no bitmap,
            // and false is returned because thumbLoaded stays false.
            if (thumbPath == null) {
                recycledItem.thumbnailPath = "";
                if (recycledItem.thumbnailBitmap != null) {
                    recycledItem.thumbnailBitmap.recycle();
                }
                recycledItem.thumbnailBitmap = null;
            } else {
                // The same path with a bitmap present is left alone, and thumbLoaded stays false, so no
                // finish callback runs.
                if (!recycledItem.thumbnailPath.equals(thumbPath) || recycledItem.thumbnailBitmap == null) {
                    recycledItem.thumbnailPath = thumbPath;
                    if (recycledItem.thumbnailBitmap != null)
                        recycledItem.thumbnailBitmap.recycle();
                    recycledItem.thumbnailBitmap = null;
                    Bitmap bmp;
                    try {
                        bmp = loadThumbnail(thumbPath);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return false;
                    }
                    recycledItem.thumbnailBitmap = bmp;
                    if (canceled)  return false;
                    thumbLoaded = true;
                } else {
                    D.w("thumb already set");
                }

            }
        } catch (Throwable t) {
            // An interruption leaves the item's fields as they are; any other error resets path
            // and bitmap as in the no-thumbnail case.
            if (t instanceof InterruptedException) {
                D.w("interupted for item=" + recycledItem.item);
                return false;
            }
            D.w("error loading thumb for item=" + recycledItem.item);
            t.printStackTrace();
            recycledItem.thumbnailPath = "";
            if (recycledItem.thumbnailBitmap != null)
                recycledItem.thumbnailBitmap.recycle();
            recycledItem.thumbnailBitmap = null;
        }
        // A loaded non-null bitmap on an uncanceled task gives true; a loader that returned null
        // gives false, and so does a path that is already shown.
        return canceled ? false : (thumbLoaded ? recycledItem.thumbnailBitmap != null : false);
    }

    public Bitmap loadThumbnail(String thumbPath) throws IOException {
        // Bounds the decoded bitmap to thumbSizeX by thumbSizeY.
        Rect maxRect = new Rect(0, 0, thumbSizeX, thumbSizeY);
        Bitmap thumbnail;
        if (!thumbPath.startsWith("http://") && !thumbPath.startsWith("https://")) {
            thumbnail = BitmapLoader.getNativeBitmapFromFile(thumbPath, maxRect);
        } else {
            thumbnail = BitmapLoader.getNativeBitmapFromUrl(thumbPath, maxRect);
        }
        return thumbnail;
    }

}

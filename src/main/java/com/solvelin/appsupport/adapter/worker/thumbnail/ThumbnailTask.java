package com.solvelin.appsupport.adapter.worker.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.solvelin.appsupport.adapter.worker.WorkerTask;
import com.zalvotec.Common.BitmapLoader;
import com.zalvotec.debug.D;

import java.io.IOException;

/**
 * Loads a row's thumbnail into its holder, recycling the previous bitmap before replacing it.
 */
public abstract class ThumbnailTask<T> extends WorkerTask<T, ThumbnailRecycledItem<T>> {
    protected int thumbSizeX, thumbSizeY;

    public ThumbnailTask(Activity a, ThumbnailRecycledItem<T> rt, int thumbX, int thumbY, Runnable l) {
        super(a, rt, l);
        thumbSizeX = thumbX;
        thumbSizeY = thumbY;
    }

    abstract public String getThumbnailPath();

    @Override
    public boolean runTask() {
        boolean thumb = false;
        try {
            if (canceled)  return false;
            String thumbPath = getThumbnailPath();
            if (canceled)  return false;
            // A null path clears the bitmap and stores "" so any later real path counts as
            // different.
            if (thumbPath == null) {
                recycledView.thumbnailPath = "";
                if (recycledView.thumbnailBitmap != null) {
                    recycledView.thumbnailBitmap.recycle();
                }
                recycledView.thumbnailBitmap = null;
            } else {
                // The same path with a bitmap present is left alone, and thumb stays false, so no
                // finish callback runs.
                if (!recycledView.thumbnailPath.equals(thumbPath) || recycledView.thumbnailBitmap == null) {
                    recycledView.thumbnailPath = thumbPath;
                    if (recycledView.thumbnailBitmap != null)
                        recycledView.thumbnailBitmap.recycle();
                    recycledView.thumbnailBitmap = null;
                    Bitmap bmp;
                    try {
                        // On load failure the new path is kept but the bitmap stays null, so the
                        // next run tries again.
                        bmp = loadThumbnail(thumbPath);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return false;
                    }
                    recycledView.thumbnailBitmap = bmp;
                    if (canceled)  return false;
                    thumb = true;
                } else {
                    D.w("thumb already set");
                }

            }
        } catch (Throwable t) {
            if (t instanceof InterruptedException) {
                D.w("interupted for item=" + recycledView.item);
                return false;
            }
            D.w("error loading thumb for item=" + recycledView.item);
            t.printStackTrace();
            recycledView.thumbnailPath = "";
            if (recycledView.thumbnailBitmap != null)
                recycledView.thumbnailBitmap.recycle();
            recycledView.thumbnailBitmap = null;
        }
        // True only when a new non-null bitmap was loaded and the task was not canceled.
        return canceled ? false : (thumb ? recycledView.thumbnailBitmap != null : false);
    }

    public Bitmap loadThumbnail(String thumbPath) throws IOException {
        Rect maxRect = new Rect(0, 0, thumbSizeX, thumbSizeY);
        Bitmap arcThumbnail;
        if (!thumbPath.startsWith("http://") && !thumbPath.startsWith("https://")) {
            arcThumbnail = BitmapLoader.getNativeBitmapFromFile(thumbPath, maxRect);
        } else {
            arcThumbnail = BitmapLoader.getNativeBitmapFromUrl(thumbPath, maxRect);
        }
        return arcThumbnail;
    }

}

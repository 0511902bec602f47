package com.zalvotec.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalvotec.debug.D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Class provides image loading, cancelling, and other thread features for list items */
public class GeneralItemThread {
    /**
     * Holds at most one load task; each call to updateImagesAsync cancels the previous one before
     * any new one starts.
     */
    AsyncTask<Object, Void, Void> thread = null;

    // holds the image data objects that are currently active; the load task iterates a snapshot,
    // so items bound on the main thread meanwhile don't disturb it
    List<ImageData> datas = new CopyOnWriteArrayList<ImageData>();

    public class ImageData {
        Bitmap bmp;
        public String path;
        String pathSet;
        public ImageView view;
        boolean loading = false;
    }

    // creates a new image data object to be used within the list items
    public ImageData newImageData(ImageView view) {
        ImageData data = new ImageData();
        data.view = view;
        datas.add(data);
        return data;
    }

    /* Updates Preview Images Asynchronously*/
    public void updateImagesAsync(){
        // cancel running thread
        if(thread!=null) {
            thread.cancel(true);
            thread = null;
        }

        // Stays false when every entry already shows its current path, so then no task starts.
        boolean startLoadingNow = false;

        // loop through the bitmaps in the list
        for (ImageData data : datas) {
            // conditions indicating that the image is still set correctly
            data.loading = false;
            if(data.pathSet!=null && data.pathSet.equals(data.path) && data.bmp!=null)
                continue;
            startLoadingNow = true;

            // start asynchronous loading
            data.loading = true;
            // The view is cleared before the old bitmap is recycled, so it never draws a recycled
            // bitmap.
            data.view.setImageBitmap(null);
            // The path is captured here, so the task decodes this path even if path changes later.
            data.pathSet = data.path;
            if(data.bmp!=null)
                data.bmp.recycle();
            data.bmp = null;
        }

        if(startLoadingNow)
            asyncLoadImage();
    }

    /* Used to asynchronously load all images */
    private void asyncLoadImage(){
        thread = new AsyncTask<Object, Void, Void>() {
            protected Void doInBackground(Object... params) {
                try {
                    // A cancel during this pause interrupts the sleep and skips all decoding.
                    Thread.sleep(500);

                    for (ImageData data : datas) {
                        if(!data.loading)
                            continue;

                        // parsing images can cause crash
                        Bitmap b = null;
                        // Any decode failure leaves a null bitmap for that entry and the loop goes
                        // on.
                        try {
                            b = BitmapFactory.decodeFile(data.pathSet);
                        } catch (Throwable t) {
                            D.e("ERROR: " + t.getMessage());
                        }
                        data.bmp = b;
                    }
                } catch (InterruptedException ignore) {
                }

                return null;
            }

            // AsyncTask skips this when the task was cancelled; only entries still flagged loading
            // get their bitmap.
            protected void onPostExecute(Void result) {
                for (ImageData data : datas) {
                    if(!data.loading)
                        continue;

                    data.loading = false;
                    data.view.setImageBitmap(data.bmp);
                }
            }
        };
        thread.execute();
    }
}

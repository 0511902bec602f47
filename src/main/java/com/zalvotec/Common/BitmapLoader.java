package com.zalvotec.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.solvelin.appsupport.helper.IS;

import java.io.IOException;

/**
 * Loads images scaled down to fit a rectangle, keeping their aspect ratio.
 */
public class BitmapLoader {

    /**
     * @return null where the file is not an image
     */
    public static Bitmap getNativeBitmapFromFile(String path, Rect maxRect) throws IOException {
        return decode(IS.getByteArrayFromLocalFile(path), maxRect);
    }

    /**
     * @return null where the content is not an image
     */
    public static Bitmap getNativeBitmapFromUrl(String url, Rect maxRect) throws IOException {
        return decode(IS.getByteArrayFromFile(url), maxRect);
    }

    private static Bitmap decode(byte[] data, Rect maxRect) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Subsampling halves the size while the image still covers the rectangle.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= Math.max(1, maxRect.width())
                && options.outHeight / (options.inSampleSize * 2) >= Math.max(1, maxRect.height()))
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null)
            return null;

        float scale = Math.min((float) maxRect.width() / bitmap.getWidth(), (float) maxRect.height() / bitmap.getHeight());
        if (scale >= 1)
            return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }
}

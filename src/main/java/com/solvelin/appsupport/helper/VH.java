package com.solvelin.appsupport.helper;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper methods for setting up custom views
 */

public class VH {

    /**
     * One counter is shared by all callers. It starts at 1, and generated values stay within
     * 1..0x00FFFFFF.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /* Generate a value suitable for use in .setId(int)
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // The platform generator is used from API 17 on; the counter below serves only older
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            // compareAndSet fails if another thread moved the counter after get(), and the loop
            // then retries, so no two callers get the same value. At 0x00FFFFFF that value is
            // returned and the counter is set to 1.
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }


    /**
     * Gets the view width and height if the specified width would be used
     *
     * @param width the width in pixels for which the size of the view is measured; if not positive, the width is unconstrained
     * @param view  View to measure
     */
    @NonNull
    public static Point measureViewSize(@NonNull View view, int width) {
        // A width of zero or less measures unconstrained. The height is always unconstrained, so
        // the result is the height the view wants at that width.
        int wSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        if (width > 0)
            wSpec = android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY);
        int hSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        view.measure(wSpec, hSpec);
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

}

/*
 * registerForDrop replaces the view's drag listener with one that accepts a drag only when its
 * description offers plain text or a URI list, and on drop hands each clip item to the listener as
 * text, one call per item.
 */
package com.solvelin.multiwindow;

import android.content.ClipData;
import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;

/**
 * Drag and drop of text between windows.
 */
public class MultiWindow {

    public interface OnDropTextListener {
        void onDropText(String droppedText);
    }

    /**
     * Makes view accept dragged plain text and URI lists; each dropped item reaches the listener
     * as text.
     */
    public static void registerForDrop(final View view, final OnDropTextListener listener) {
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    // Answering false here keeps every later event of this drag, the drop
                    // included, away from the view.
                    case DragEvent.ACTION_DRAG_STARTED:
                        ClipDescription description = event.getClipDescription();
                        return description != null && (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                                || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST));
                    case DragEvent.ACTION_DROP:
                        ClipData clip = event.getClipData();
                        if (clip == null)
                            return false;
                        // coerceToText turns a URI item into text too, so a URI-list drop still
                        // reaches the listener as strings.
                        for (int i = 0; i < clip.getItemCount(); i++)
                            listener.onDropText(String.valueOf(clip.getItemAt(i).coerceToText(v.getContext())));
                        return true;
                    default:
                        return true;
                }
            }
        });
    }
}

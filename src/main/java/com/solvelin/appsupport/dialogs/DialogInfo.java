/*
 * Builds and shows a one-button information alert and reports the outcome through an optional
 * CompletionListener. The builder is configured on the calling thread. Only create() and show()
 * are handed to the activity's runOnUiThreadHandled. Pressing the button and cancelling the dialog
 * both report true. An exception thrown here while building or handing off reports false with the
 * exception, and is then printed and passed to A.sendDebugEvent.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

/** Dialog with title, message and a single confirm button */
public class DialogInfo {
    /**
     * A null posButtTitle falls back to the t_Ok string. A null onComplete means no outcome is
     * reported and no cancel listener is installed.
     */
    public static void display(@NonNull final BaseActivity activity, @NonNull CharSequence title,
              @NonNull CharSequence message,
              @Nullable CharSequence posButtTitle,
            @Nullable final CompletionListener onComplete) {
        try {
            final AlertDialog.Builder builder = new ExtAlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(posButtTitle != null ? posButtTitle : activity.getString(R.string.t_Ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if(onComplete != null)
                                        onComplete.onComplete(true);
                                }
                            }
                    );
            // Without this listener, a back-press or outside-touch cancel would never reach
            // onComplete. It reports true like the button, so callers see the same result for
            // cancel and confirm.
            if(onComplete != null)
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onComplete.onComplete(true);
                    }
                });


            activity.runOnUiThreadHandled(new Runnable() {
                @Override public void run() {
                    builder.create().show();
                }});

        } catch(Exception e) {
            // On failure the listener hears false together with the exception before the exception
            // is printed.
            if(onComplete != null)
                onComplete.onComplete(false, e);
            e.printStackTrace();
            A.sendDebugEvent("DialogInfo.show() exception", "e=" + D.getExceptionInfo(e));
        }
    }
}

/*
 * Shows standard progress dialogs whose dismissal is moved onto the main thread of the given
 * context and tolerates the dialog no longer being attached to a window. showSafe builds an
 * anonymous ProgressDialog subclass, applies the title, message, indeterminate flag, cancelability
 * and cancel listener, then shows and returns it. Any later dismiss(), from any thread, posts the
 * real dismissal through _runOnUI.
 */
package com.zalvotec.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

@Deprecated
public class ExtProgressDialog extends ProgressDialog {

    public ExtProgressDialog(Context context) {
        super(context);
    }

    public ExtProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Posts instead of running directly, so even a call made on the main thread is deferred to a
     * later loop pass.
     */
    private static void _runOnUI(Context context, Runnable r) {
        new Handler(context.getMainLooper()).post(r);
    }

    /**
     * Shows a progress dialog whose dismiss() runs on the UI thread and swallows
     * "not attached to window manager" errors (other errors are reported).
     */
    @Deprecated
    public static ProgressDialog showSafe(@NonNull final Context context, @Nullable CharSequence title, @NonNull CharSequence message, boolean indeterminate,
            boolean cancelable, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        ProgressDialog dialog = new ProgressDialog(context) {
            @Override
            public void dismiss() {
                // dismiss() returns at once, and the posted task does the dismissal later on the
                // main looper, where window operations are allowed.
                _runOnUI(context, new Runnable() {
                    @Override
                    public void run() {
                        _dismissDialogSafeOnlyOnUI();
                    }
                });
            }

            @UiThread
            void _dismissDialogSafeOnlyOnUI() {
                try {
                    super.dismiss();
                } catch (Throwable e) {
                    boolean sendEvent = true;
                    // Only an IllegalArgumentException whose message contains this text is kept
                    // from A.sendDebugEvent; the stack trace is printed for every failure.
                    if (e instanceof IllegalArgumentException && e.getMessage() != null && e.getMessage().contains("not attached to window manager")) {
                        sendEvent = false;
                    }
                    if (sendEvent)
                        A.sendDebugEvent("ExtProgressDialog.showSafe()._dismissDialogSafeOnlyOnUI()", "e=" + D.getExceptionInfo(e));
                    e.printStackTrace();
                }
            }
        };
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancelListener);
        dialog.show();
        return dialog;
    }


}

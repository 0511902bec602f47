/*
 * Delivers a completion result to overridable success and failure hooks, and doubles as a Runnable
 * whose run() reports success. propagateError hands a failure to a listener, or rethrows it
 * wrapped in a RuntimeException when no listener is given.
 */
package com.solvelin.appsupport.runnables;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CompletionListener implements Runnable {


    public static void propagateError(@NonNull Throwable t, @Nullable CompletionListener listener) {
        if (listener == null) {
            throw new RuntimeException(t);
        } else {
            listener.onComplete(false, t);
        }
    }


    @AnyThread
    public void onComplete(boolean success) {
        onComplete(success, null);
    }


    @AnyThread
    public void onComplete(boolean success, @Nullable Throwable throwable) {
        // The throwable reaches onFailure only; on success it is ignored.
        if (success)
            onSuccess();
        else
            onFailure(throwable);
    }


    // ---------- Runnable implementation


    @Override
    @AnyThread
    public void run()     { onComplete(true); }


    // ---------- instance methods meant to be override-ed


    @AnyThread
    protected void onSuccess()                                  {  }
    @AnyThread
    protected void onFailure(@Nullable Throwable throwable)     {  }

}

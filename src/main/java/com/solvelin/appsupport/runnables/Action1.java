package com.solvelin.appsupport.runnables;

/**
 * Callback taking one argument; same shape as Runnable1, but its method is named call.
 */
public interface Action1<A> {
    void call(A a);
}

package com.solvelin.appsupport.runnables;

/**
 * Callback taking one argument and returning nothing.
 */
public interface Runnable1<A> {
    void run(A a);
}

package com.solvelin.appsupport.runnables;

/**
 * Callback taking two arguments and returning nothing.
 */
public interface Runnable2<A, B> {
    void run(A a, B b);
}

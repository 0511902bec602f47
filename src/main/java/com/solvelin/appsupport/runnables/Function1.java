package com.solvelin.appsupport.runnables;

/**
 * Function of one argument; the result type comes first.
 */
public interface Function1<R, A> {
    R run(A a);
}

package com.solvelin.appsupport.runnables;

/**
 * Function of two arguments; the result type comes first.
 */
public interface Function2<R, A, B> {
    R run(A a, B b);
}

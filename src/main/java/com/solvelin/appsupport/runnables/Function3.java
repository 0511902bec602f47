package com.solvelin.appsupport.runnables;

/**
 * Function of three arguments; the result type comes first.
 */
public interface Function3<R, A, B, C> {
    R run(A a, B b, C c);
}

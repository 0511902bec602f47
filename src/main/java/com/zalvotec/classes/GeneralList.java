package com.zalvotec.classes;

/**
 * Common type of the General* lists: T items, shown through U view holders, their events
 * delivered as L. Nothing is called through it, so it declares no members.
 */
public interface GeneralList<T, U, L> {
}

package com.zalvotec.classes;

/**
 * Receives the item of a General* list that an event (a click) happened on.
 */
public interface GeneralListener<L> {
    void onEvent(L item);
}

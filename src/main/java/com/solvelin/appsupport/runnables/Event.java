package com.solvelin.appsupport.runnables;

import java.util.ArrayList;

/**
 * A list of listeners waiting for one occurrence: callAndClear runs each listener once.
 */
public class Event {
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    public synchronized void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * Empties the list first, so a listener may add itself again for the next occurrence.
     */
    public void callAndClear() {
        ArrayList<Runnable> called;
        synchronized (this) {
            called = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : called)
            listener.run();
    }
}

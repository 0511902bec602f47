/*
 * Runs a single background thread that drains a FIFO queue of Runnables one at a time. Any thread
 * may call addTask. The tasks list is the shared state and is touched only under its own monitor,
 * with notify waking the loop when it waits on an empty queue.
 */
package com.solvelin.appsupport.adapter.worker;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class WorkerThread extends Thread {

    private volatile boolean shutdown;
    private final ArrayList<Runnable> tasks = new ArrayList<>();

    public WorkerThread() {
        super();
    }

    public WorkerThread(@NonNull String name) {
        super(name);
    }


    public void addTask(@NonNull Runnable task) {
        // Rejects null explicitly, because the annotation is not enforced at run time.
        if (task == null)
            throw new Error("invalid task=" + task);

        synchronized (tasks) {
            tasks.add(task);
            tasks.notify();
        }
    }

    public void removeTask(@NonNull Runnable task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    /**
     * Expects recycledItem.task to be non-null. Removes the task if it is still queued and marks
     * it canceled if it is already running.
     */
    public void cancelTask(WorkerRecycledItem recycledItem) {
        synchronized (tasks) {
            tasks.remove(recycledItem.task);
        }
        recycledItem.task.cancel();
        // Nulling the item's task makes WorkerTask's finish callback see a different task, so that
        // callback is skipped.
        recycledItem.task = null;
    }

    public void shutdown() {
        shutdown = true;
    }

    @Override
    public void run() {
        Runnable task;
        try {
            //noinspection InfiniteLoopStatement
            while (true) {
                // shutdown is checked only before waiting for the next task, so a thread blocked
                // in wait on an empty queue exits only after another addTask or an interrupt.
                if (shutdown)
                    return;
                synchronized (tasks) {
                    while (tasks.size() == 0) {
                        tasks.wait();
                    }
                    task = tasks.remove(0);
                }
                // Runs outside the lock so addTask and cancelTask are not blocked during long
                // tasks; any Throwable is printed and the loop goes on.
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting ends the thread.
            return;
        }
    }
}

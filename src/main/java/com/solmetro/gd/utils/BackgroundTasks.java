/*
 * Keeps a lazily created single-thread executor that every caller of getExecutor shares, plus a
 * thread-safe queue of runnables that callers add to and remove from.
 */
package com.solmetro.gd.utils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTasks {

    private static final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
    private static ExecutorService executor = null;

    public static ExecutorService getExecutor() {
        // Locking on the class means only one executor is ever created, even if several threads
        // make the first call at once; tasks given to it run one at a time, in the order
        // submitted.
        synchronized (BackgroundTasks.class) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            return executor;
        }
    }

    public static void enqueue(final Runnable runnable) {
        queue.add(runnable);
    }

    public static void dequeue(final Runnable runnable) {
        // Removes one entry equal to the argument if it is present; a runnable that is not queued
        // is ignored.
        queue.remove(runnable);
    }
}

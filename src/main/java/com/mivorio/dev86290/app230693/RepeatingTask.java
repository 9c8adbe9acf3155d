/*
 * Holds a task, a 500 ms interval and a Handler on the constructing thread's Looper; repeatTask
 * runs the task and then reposts itself, and it stays null when the task is null.
 */
package com.mivorio.dev86290.app230693;

import android.os.Handler;

public final class RepeatingTask {
    Handler handler;
    int intervalMillis;
    boolean running;
    Runnable repeatTask;
    Runnable task;

    public RepeatingTask(final Runnable task) {
        this.intervalMillis = 500;
        if (task != null) {
            this.task = task;
            this.repeatTask = new RepeatingTaskRunnable(this);
        }
        this.handler = new Handler();
    }
}

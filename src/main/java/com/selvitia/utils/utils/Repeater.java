/*
 * Runs a task immediately and then once per period on the main thread until stopped. start runs
 * the first call synchronously on the calling thread, and each posted run reposts itself while
 * running is true.
 */
package com.selvitia.utils.utils;

import android.os.Handler;
import android.os.Looper;

public class Repeater {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long period;
    private boolean running;

    public Repeater(Runnable task, long periodMillis) {
        this.task = task;
        this.period = periodMillis;
    }

    public void start() {
        running = true;
        task.run(); // run immediately
        scheduleNext();
    }

    public void stop() {
        running = false;
        // Clearing pending posts means a later start begins one fresh chain rather than adding to
        // a leftover one.
        handler.removeCallbacksAndMessages(null);
    }

    private void scheduleNext() {
        handler.postDelayed(() -> {
            if (running) {
                task.run();
                scheduleNext();
            }
        }, period);
    }

}

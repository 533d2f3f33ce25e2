package com.component.svara.events;

/**
 * A running time in minutes was picked.
 */
public class RunningTimeChangedEvent {
    private final int runningTime;

    public RunningTimeChangedEvent(int runningTime) {
        this.runningTime = runningTime;
    }

    public int getRunningTime() {
        return runningTime;
    }
}

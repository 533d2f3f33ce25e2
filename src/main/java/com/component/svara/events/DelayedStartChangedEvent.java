package com.component.svara.events;

/**
 * A delayed start of 0, 5 or 10 minutes was picked for sensed presence.
 */
public class DelayedStartChangedEvent {
    private final int delayedStart;

    public DelayedStartChangedEvent(int delayedStart) {
        this.delayedStart = delayedStart;
    }

    public int getDelayedStart() {
        return delayedStart;
    }
}

/*
 * Pairs a fixed active flag with a fan speed. Only the speed can change afterwards, through
 * setSpeed, and holders of the same instance see that change.
 */
package com.component.svara.events;

/**
 * Event carrying the fan's active state and speed
 */

public class TestEvent {
    private final boolean active;
    private int fanSpeed;

    public TestEvent(boolean active, int fanSpeed) {
        this.active = active;
        this.fanSpeed = fanSpeed;
    }

    public boolean getActive() { return active;}

    public int getFanSpeed() {
        return fanSpeed;
    }

    public void setSpeed(int newSpeed) {
        fanSpeed = newSpeed;
    }
}

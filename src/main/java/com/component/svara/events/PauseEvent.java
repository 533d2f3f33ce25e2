package com.component.svara.events;

/**
 * The pause button was checked (start pause) or unchecked (stop pause).
 */
public class PauseEvent {
    private final boolean active;

    public PauseEvent(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }
}

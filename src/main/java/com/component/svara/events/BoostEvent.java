package com.component.svara.events;

/**
 * The boost button was checked (start boost) or unchecked (stop boost).
 */
public class BoostEvent {
    private final boolean active;

    public BoostEvent(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }
}

package com.component.svara.events;

/**
 * A presence sensitivity was picked: 0 off, 1 low, 2 medium, 3 high.
 */
public class PresenceSensitivityChangedEvent {
    private final int sensitivity;

    public PresenceSensitivityChangedEvent(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return sensitivity;
    }
}

package com.component.svara.events;

/**
 * A humidity sensitivity was picked: 0 off, 1 low, 2 medium, 3 high.
 */
public class HumiditySensitivityChangedEvent {
    private final int sensitivity;

    public HumiditySensitivityChangedEvent(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return sensitivity;
    }
}

package com.component.svara.events;

/**
 * The sensors switch was turned on or off.
 */
public class SensorCheckedEvent {
    private final boolean checked;

    public SensorCheckedEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}

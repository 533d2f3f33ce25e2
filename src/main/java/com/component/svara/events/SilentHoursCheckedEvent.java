package com.component.svara.events;

/**
 * The silent hours switch was turned on or off.
 */
public class SilentHoursCheckedEvent {
    private final boolean checked;

    public SilentHoursCheckedEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}

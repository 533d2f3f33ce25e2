package com.component.svara.events;

/**
 * The automatic cycles switch was turned on or off.
 */
public class AutomaticCyclesCheckedEvent {
    private final boolean checked;

    public AutomaticCyclesCheckedEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}

package com.component.svara.events;

/**
 * Basic ventilation on week ends was turned on or off.
 */
public class BasicVentilationWeekEndsChecked {
    private final boolean checked;

    public BasicVentilationWeekEndsChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}

package com.component.svara.events;

/**
 * Basic ventilation on week days was turned on or off.
 */
public class BasicVentilationWeekDaysChecked {
    private final boolean checked;

    public BasicVentilationWeekDaysChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}

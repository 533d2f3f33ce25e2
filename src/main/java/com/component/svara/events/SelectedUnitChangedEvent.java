package com.component.svara.events;

/**
 * A speed unit was picked: 0 percent, 1 rpm, 2 litres per second.
 */
public class SelectedUnitChangedEvent {
    private final int unit;

    public SelectedUnitChangedEvent(int unit) {
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
    }
}

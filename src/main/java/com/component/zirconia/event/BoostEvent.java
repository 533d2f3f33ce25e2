/*
 * Event payload holding either a zone id or an active flag: each constructor sets one, and the
 * other keeps its default of 0 or false.
 */
package com.component.zirconia.event;

public class BoostEvent {

    private int zoneId;
    private boolean active;

    public BoostEvent(boolean active) {
        this.active = active;
    }

    public BoostEvent(int zoneId) {
        this.zoneId = zoneId;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getZoneId() {
        return zoneId;
    }
}

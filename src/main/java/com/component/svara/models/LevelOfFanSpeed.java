/*
 * Persists three fan speed levels, high, medium and low, as Realm fields of type short, each with
 * its own getter and setter and no range checks.
 */
package com.component.svara.models;

import io.realm.RealmObject;

public class LevelOfFanSpeed extends RealmObject {

    /**
     * These are signed 16-bit values, so only levels up to 32767 fit; an unset level reads as 0.
     */
    private short fanSpeedHigh;
    private short fanSpeedMedium;
    private short fanSpeedLow;

    public short getFanSpeedHigh() {
        return fanSpeedHigh;
    }

    public void setFanSpeedHigh(short fanSpeedHigh) {
        this.fanSpeedHigh = fanSpeedHigh;
    }

    public short getFanSpeedMedium() {
        return fanSpeedMedium;
    }

    public void setFanSpeedMedium(short fanSpeedMedium) {
        this.fanSpeedMedium = fanSpeedMedium;
    }

    public short getFanSpeedLow() {
        return fanSpeedLow;
    }

    public void setFanSpeedLow(short fanSpeedLow) {
        this.fanSpeedLow = fanSpeedLow;
    }
}

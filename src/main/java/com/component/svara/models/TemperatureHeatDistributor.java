/*
 * Persists a temperature limit and two fan speeds, one named for below the limit and one for above
 * it, as Realm fields with plain accessors.
 */
package com.component.svara.models;

import io.realm.RealmObject;

public class TemperatureHeatDistributor extends RealmObject {

    /**
     * A signed byte, so the limit holds -128 to 127; the fan speeds are shorts, which allow a
     * wider range.
     */
    private byte temperatureLimit;
    private short fanSpeedBelow;
    private short fanSpeedAbove;

    public byte getTemperatureLimit() {
        return temperatureLimit;
    }

    public void setTemperatureLimit(byte temperatureLimit) {
        this.temperatureLimit = temperatureLimit;
    }

    public short getFanSpeedBelow() {
        return fanSpeedBelow;
    }

    public void setFanSpeedBelow(short fanSpeedBelow) {
        this.fanSpeedBelow = fanSpeedBelow;
    }

    public short getFanSpeedAbove() {
        return fanSpeedAbove;
    }

    public void setFanSpeedAbove(short fanSpeedAbove) {
        this.fanSpeedAbove = fanSpeedAbove;
    }
}

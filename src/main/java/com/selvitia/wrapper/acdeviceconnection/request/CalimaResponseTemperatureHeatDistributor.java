/*
 * Holds the byte and two shorts that CalimaRequestTemperatureHeatDistributorRead decodes from
 * reply offsets 0, 1 and 3.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseTemperatureHeatDistributor {
    /**
     * A signed byte, so a raw 200 reads as -56.
     */
    private byte temperatureLimit;
    /**
     * Both shorts keep the raw decoded value, and no unit conversion is applied.
     */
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

/*
 * Holds three short values with plain getters and setters. Nothing here checks their order or
 * range.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseLevelOfFanSpeed {
    /**
     * Shorts are signed, so an unsigned 40000 arrives as -25536. Mask with & 0xFFFF to recover it.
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

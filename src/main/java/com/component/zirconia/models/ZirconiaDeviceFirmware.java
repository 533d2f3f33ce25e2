/*
 * Holds a firmware version, device type and crc as plain ints. Each field has one getter and one
 * setter, and no value is validated.
 */
package com.component.zirconia.models;

public class ZirconiaDeviceFirmware {
    private int fwVersion;
    private int deviceType;
    /**
     * Stored as given; the class computes and compares no checksum.
     */
    private int crc;

    public int getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(int fwVersion) {
        this.fwVersion = fwVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCrc() {
        return crc;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }
}

/*
 * Plain holder with three byte fields and a short fan speed, each read and written through an
 * accessor with no checks.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDeviceAutomatic {
    /**
     * The bytes are signed, with a range of -128 to 127, while fanSpeed is a short and can go up
     * to 32767.
     */
    private byte automaticTimeMin;
    private byte automatictimeActive;
    private byte automaticHour;
    private short fanSpeed;


    public byte getAutomaticTimeMin() {
        return automaticTimeMin;
    }

    public void setAutomaticTimeMin(byte automaticTimeMin) {
        this.automaticTimeMin = automaticTimeMin;
    }

    public byte getAutomatictimeActive() {
        return automatictimeActive;
    }

    public void setAutomatictimeActive(byte automatictimeActive) {
        this.automatictimeActive = automatictimeActive;
    }

    public byte getAutomaticHour() {
        return automaticHour;
    }

    public void setAutomaticHour(byte automaticHour) {
        this.automaticHour = automaticHour;
    }

    public void setFanSpeed(short fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public short getFanSpeed() {
        return fanSpeed;
    }
}

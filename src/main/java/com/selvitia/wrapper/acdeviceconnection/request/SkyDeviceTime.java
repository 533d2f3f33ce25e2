/*
 * Plain mutable holder for three byte-sized timing values and a short fan speed; each setter
 * prints the incoming value to standard output before storing it, and each getter returns the
 * stored field unchanged.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDeviceTime {
    private byte presenceTimeMin;
    private byte timeActive;
    private byte timeMin;
    private short fanSpeed;

    public byte getPresenceTimeMin() {
        return presenceTimeMin;
    }

    public void setPresenceTimeMin(byte presenceTimeMin) {
        // The cast to int keeps Java's signed byte value, so a byte holding 200 prints as -56.
        System.out.println("slot presenceTimeMin" + ((int) presenceTimeMin));
        this.presenceTimeMin = presenceTimeMin;
    }

    public byte getTimeActive() {
        return timeActive;
    }

    public void setTimeActive(byte timeActive) {
        System.out.println("slot timeActive" + ((int) timeActive));
        this.timeActive = timeActive;
    }

    public byte getTimeMin() {
        return timeMin;
    }

    public void setTimeMin(byte timeMin) {
        System.out.println("slot weekdays" + ((int) timeMin));

        this.timeMin = timeMin;
    }

    public void setFanSpeed(short fanSpeed) {
        System.out.println("slot fanSpeed" + ((int) fanSpeed));

        this.fanSpeed = fanSpeed;
    }

    public short getFanSpeed() {
        return fanSpeed;
    }
}

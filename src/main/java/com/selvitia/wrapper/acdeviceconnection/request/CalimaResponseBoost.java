/*
 * Holds one signed byte and two shorts with plain getters and setters.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseBoost {
    private byte active;
    /**
     * Both shorts are signed 16-bit values, so anything above 32767 on the wire reads as negative.
     * Use & 0xFFFF to get the unsigned value.
     */
    private short fanSpeed;
    private short timeRemaining;

    public byte getActive() {
        return active;
    }

    public void setActive(byte active) {
        this.active = active;
    }

    public short getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(short fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public short getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(short timeRemaining) {
        this.timeRemaining = timeRemaining;
    }
}

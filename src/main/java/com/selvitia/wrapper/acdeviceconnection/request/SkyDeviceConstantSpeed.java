/*
 * Plain holder for an active byte and a short fan speed, whose accessors store and return values
 * unchanged and print nothing.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDeviceConstantSpeed {

    private byte constantOperationActive;
    /**
     * A short, so speeds up to 32767 fit, where a byte would stop at 127.
     */
    private short constantOperationFanSpeed;


    public byte getConstantOperationActive() {
        return constantOperationActive;
    }

    public void setConstantOperationActive(byte constantOperationActive) {
        this.constantOperationActive = constantOperationActive;
    }


    public short getConstantOperationFanSpeed() {
        return constantOperationFanSpeed;
    }

    public void setConstantOperationFanSpeed(short constantOperationFanSpeed) {
        this.constantOperationFanSpeed = constantOperationFanSpeed;
    }
}

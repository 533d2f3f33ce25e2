/*
 * Holds one byte array with a getter and setter.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseBleAdd {
    private byte[] timeRemaining2;

    /**
     * Returns the same array the setter stored, not a copy, so changes to it are shared.
     */
    public byte[] getTimeRemaining2() {
        return timeRemaining2;
    }

    public void setTimeRemaining2(byte[] timeRemaining2) {
        this.timeRemaining2 = timeRemaining2;
    }
}

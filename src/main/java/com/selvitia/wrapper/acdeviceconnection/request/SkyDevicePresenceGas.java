/*
 * Plain holder for four single-byte values that SkyDeviceRequestPresenceGasRead fills from bytes 0
 * to 3 of a device reply, in the same order as the four arguments of
 * SkyDeviceRequestPresenceGasWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDevicePresenceGas{

    /**
     * Bytes are signed, so a raw value of 0xC8 is held as -56.
     */
    private byte presenceActive;
    private byte presenceLvl;
    private byte gasActive;
    private byte gasLvl;

    public byte getPresenceActive() {
        return presenceActive;
    }

    public void setPresenceActive(byte presenceActive) {
        this.presenceActive = presenceActive;
    }

    public byte getPresenceLvl() {
        return presenceLvl;
    }

    public void setPresenceLvl(byte presenceLvl) {
        this.presenceLvl = presenceLvl;
    }

    public byte getGasActive() {
        return gasActive;
    }

    public void setGasActive(byte gasActive) {
        this.gasActive = gasActive;
    }

    public void setGasLvl(byte gasLvl) {
        this.gasLvl = gasLvl;
    }
    public byte getGasLvl(){return this.gasLvl;}
}

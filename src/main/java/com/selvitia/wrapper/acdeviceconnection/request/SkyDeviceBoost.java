/*
 * Plain holder for an active byte, a short minute count and a short fan speed; every setter prints
 * its argument to standard output before storing it.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDeviceBoost {
    private byte boostActive;
    /**
     * boostMin and fanSpeed are shorts, unlike the byte boostActive, so values up to 32767 fit.
     */
    private short boostMin;
    private short fanSpeed;


    public byte getBoostActive() {
        return boostActive;
    }

    public void setBoostActive(byte boostActive) {
        System.out.println("slot boostActive"+boostActive);
        this.boostActive = boostActive;
    }

    public short getBoostMin() {
        return boostMin;
    }

    public void setBoostMin(short boostMin) {
        System.out.println("slot boostMin"+boostMin);
        this.boostMin = boostMin;
    }



    public short getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(short fanSpeed) {
        System.out.println("slot fanSpeed"+fanSpeed);
        this.fanSpeed = fanSpeed;
    }
    
}

/*
 * Plain holder for an active byte, a level byte and a short fan speed; each setter prints a line
 * to standard output before storing its argument.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDeviceHumidity {
    private byte humidityActive;
    /**
     * A signed byte, so a level above 127 cannot be stored without going negative.
     */
    private byte humidityLvl;
    private short fanSpeed;


    public byte getHumidityActive() {
        return humidityActive;
    }

    public void setHumidityActive(byte humidityActive) {
        System.out.println("slot presenceTimeMin"+humidityActive);
        this.humidityActive = humidityActive;
    }

    public byte getHumidityLvl() {
        return humidityLvl;
    }

    public void setHumidityLvl(byte humidityLvl) {
        System.out.println("slot timeActive"+humidityLvl);
        this.humidityLvl = humidityLvl;
    }

    public void setFanSpeed(short fanSpeed) {
        System.out.println("humidity fanSpeed"+fanSpeed);
        this.fanSpeed = fanSpeed;
    }

    public short getFanSpeed() {
        return fanSpeed;
    }
}

/*
 * Data holder filled by SkyDeviceRequestSensorDataRead with two trigger bytes and four level or
 * speed shorts, decoded little-endian from the device reply.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class SkyDeviceSensor{

    private byte trigger1;
    private byte trigger2;
    private byte temp;
    private byte error;
    /**
     * Shorts are signed, so a raw 0xFFFF is held as -1 and any value above 32767 comes out
     * negative.
     */
    private short humidityLvl;
    private short refLvl;
    private short gasLvl;
    private short lightLvl;
    private short fanSpeed;
    private byte minActive;

    public byte getTrigger1() {
        return trigger1;
    }

    public void setTrigger1(byte trigger1) {
        this.trigger1 = trigger1;
    }

    public byte getTrigger2() {
        return trigger2;
    }

    public void setTrigger2(byte trigger2) {
        this.trigger2 = trigger2;
    }

    public short getHumidityLvl(){
        return humidityLvl;
    }

    public void setHumidityLvl(short humidityLvl){
        this.humidityLvl=humidityLvl;
    }

    public short getGasLvl(){
        return gasLvl;
    }

    public void setGasLvl(short gasLvl){
        this.gasLvl=gasLvl;
    }

    /**
     * The getter for lightLvl is named getLightLvlLvl, and setLightLvl is its counterpart.
     */
    public short getLightLvlLvl(){
        return lightLvl;
    }

    public void setLightLvl(short lightLvl){
        this.lightLvl=lightLvl;
    }

    public short getFanSpeed(){
        return fanSpeed;
    }
    public void setFanSpeed(short fanSpeed){
        this.fanSpeed=fanSpeed;
    }
}

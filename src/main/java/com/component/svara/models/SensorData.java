/*
 * Holds one set of sensor readings as a Realm object: humidity, temperature, light level and fan
 * speed as shorts, plus the byte fields tbd and currentTrigger. It has no primary key, so Realm
 * cannot match two instances by key to update one, and each is stored as its own row.
 */
package com.component.svara.models;

import io.realm.RealmObject;

public class SensorData extends RealmObject {

    private byte tbd;
    private short humidityLevel;
    /**
     * This is a signed 16-bit value, so negative readings fit as well, from -32768 up to 32767.
     */
    private short temperature;
    private short lightLevel;
    private short fanSpeed;
    /**
     * Like tbd, this is a single signed byte that is stored and returned unchanged.
     */
    private byte currentTrigger;

    public byte getTbd() {
        return tbd;
    }

    public void setTbd(byte tbd) {
        this.tbd = tbd;
    }

    public short getHumidityLevel() {
        return humidityLevel;
    }

    public void setHumidityLevel(short humidityLevel) {
        this.humidityLevel = humidityLevel;
    }

    public short getTemperature() {
        return temperature;
    }

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public short getLightLevel() {
        return lightLevel;
    }

    public void setLightLevel(short lightLevel) {
        this.lightLevel = lightLevel;
    }

    public short getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(short fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public byte getCurrentTrigger() {
        return currentTrigger;
    }

    public void setCurrentTrigger(byte currentTrigger) {
        this.currentTrigger = currentTrigger;
    }
}

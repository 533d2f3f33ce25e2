/*
 * Holds one zone's settings and sensor readings as a Realm record keyed by a string id, with a
 * getter and setter pair for most fields. Four getters (zone id, fan speed, ventilation fan speed,
 * ventilation time) return 1 in place of a stored 0, while the fields themselves keep the 0 that
 * was set. Ventilation time is written in seconds and read back in whole hours. The ventilation
 * and play modes are narrowed to a byte when written.
 */
package com.component.zirconia.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ZoneItem extends RealmObject {

    /**
     * Realm primary key, so two records with the same id are the same row. It is written only
     * through setId(int), which turns the number into its decimal text, and no getter for it
     * appears here.
     */
    @PrimaryKey
    private String id;
    private int zoneId;
    private String zoneName;
    private int systemStatusFlag;

    private int fanSpeed;
    private int timer;
    private boolean isTimerActive;
    private boolean isCO2SensorPresent;
    private boolean isExtSensorPresent;
    private boolean isFCUPresent;
    private boolean isGlobalCommand;

    private int comfortRoomTemp;
    private int rHThresholdValue;
    private int co2ThresholdValue;
    private int vOCThresholdValue;
    private int extTemperature;
    private int extHumidity;
    /**
     * The two indoor readings are floats, while the outdoor readings and thresholds are ints.
     */
    private float intTemperature;
    private float intHumidity;
    private int intCO2Value;
    private int intVOCValue;
    private int zoneCount;



    private int ventilationMode;
    private int playMode;
    private boolean isPauseActive;
    private boolean isBoostActive;
    private int ventilationProfile;
    private int ventilationTime;
    private int ventilationFanSpeed;

    /**
     * Realm builds managed instances through a public no-argument constructor, so this must stay
     * even though it is empty.
     */
    public ZoneItem(){

    }

    public int getVentilationFanSpeed() {
        // A stored 0 reads back as 1, so callers cannot tell an unset speed from speed 1. A stored
        // 3 reads back as 3.
        return ventilationFanSpeed == 0 ? 1 : ventilationFanSpeed;
    }

    public void setVentilationFanSpeed(int ventilationFanSpeed) {
        this.ventilationFanSpeed = ventilationFanSpeed;
    }

    // Stored in seconds, returned in hours
    public int getVentilationTime() {
        // Integer division truncates toward zero, so 7200 gives 2 and 5400 gives 1. A stored 1800
        // gives 0, even though a stored 0 gives 1.
        return ventilationTime == 0 ? 1 : ventilationTime / 3600;
    }

    public void setVentilationTime(int ventilationTime) {
        this.ventilationTime = ventilationTime;
    }

    public int getVentilationMode() {
        return ventilationMode;
    }

    public void setVentilationMode(int ventilationMode) {
        // The byte cast wraps values outside -128..127 before they are widened back to int. For
        // example, 300 is stored as 44 and 200 as -56; values in range pass through unchanged.
        this.ventilationMode = (byte) ventilationMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        // Uses the same byte narrowing as setVentilationMode, so 256 is stored as 0.
        this.playMode = (byte) playMode;
    }

    public boolean isPauseActive() {
        return isPauseActive;
    }

    public void setPauseActive(boolean pauseActive) {
        isPauseActive = pauseActive;
    }

    public boolean isBoostActive() {
        return isBoostActive;
    }

    public void setBoostActive(boolean boostActive) {
        isBoostActive = boostActive;
    }

    public void setId(int id) {
        // Turns the int into its decimal text for the primary key, for example 12 becomes "12".
        this.id = Integer.toString(id);
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getZoneId() {
        // Maps a stored 0 to zone 1, so an unset zone id reads back as zone 1.
        return zoneId == 0 ? 1 : zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getFanSpeed() {
        // Maps a stored 0 to 1 only on read; the setter still stores 0 as given.
        return fanSpeed == 0 ? 1 : fanSpeed;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public boolean isTimerActive() {
        return isTimerActive;
    }

    public void setTimerActive(boolean timerActive) {
        isTimerActive = timerActive;
    }

    public boolean isCO2SensorPresent() {
        return isCO2SensorPresent;
    }

    public void setCO2SensorPresent(boolean CO2SensorPresent) {
        isCO2SensorPresent = CO2SensorPresent;
    }

    public boolean isExtSensorPresent() {
        return isExtSensorPresent;
    }

    public void setExtSensorPresent(boolean extSensorPresent) {
        isExtSensorPresent = extSensorPresent;
    }

    public boolean isFCUPresent() {
        return isFCUPresent;
    }

    public void setFCUPresent(boolean FCUPresent) {
        isFCUPresent = FCUPresent;
    }

    /**
     * Reads the isGlobalCommand field; the accessor names use a lowercase "c" that the field name
     * does not.
     */
    public boolean isGlobalcommand() {
        return isGlobalCommand;
    }

    public void setGlobalcommand(boolean globalcommand) {
        isGlobalCommand = globalcommand;
    }

    public int getComfortRoomTemp() {
        return comfortRoomTemp;
    }

    public void setComfortRoomTemp(int comfortRoomTemp) {
        this.comfortRoomTemp = comfortRoomTemp;
    }

    public int getrHThresholdValue() {
        // The lowercase "r" after "get" follows the field name rHThresholdValue; the same pattern
        // holds for the vOC accessors.
        return rHThresholdValue;
    }

    public void setrHThresholdValue(int rHThresholdValue) {
        this.rHThresholdValue = rHThresholdValue;
    }

    public int getCo2ThresholdValue() {
        return co2ThresholdValue;
    }

    public void setCo2ThresholdValue(int co2ThresholdValue) {
        this.co2ThresholdValue = co2ThresholdValue;
    }

    public int getvOCThresholdValue() {
        return vOCThresholdValue;
    }

    public void setvOCThresholdValue(int vOCThresholdValue) {
        this.vOCThresholdValue = vOCThresholdValue;
    }

    public int getExtTemperature() {
        return extTemperature;
    }

    public void setExtTemperature(int extTemperature) {
        this.extTemperature = extTemperature;
    }

    public int getExtHumidity() {
        return extHumidity;
    }

    public void setExtHumidity(int extHumidity) {
        this.extHumidity = extHumidity;
    }

    public float getIntTemperature() {
        return intTemperature;
    }

    public void setIntTemperature(float intTemperature) {
        this.intTemperature = intTemperature;
    }

    public float getIntHumidity() {
        return intHumidity;
    }

    public void setIntHumidity(float intHumidity) {
        this.intHumidity = intHumidity;
    }

    public int getIntCO2Value() {
        return intCO2Value;
    }

    public void setIntCO2Value(int intCO2Value) {
        this.intCO2Value = intCO2Value;
    }

    public int getIntVOCValue() {
        return intVOCValue;
    }

    public void setIntVOCValue(int intVOCValue) {
        this.intVOCValue = intVOCValue;
    }

    public int getZoneCount() {
        return zoneCount;
    }

    public void setZoneCount(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    public int getVentilationProfile() {
        return ventilationProfile;
    }

    public void setVentilationProfile(int ventilationProfile) {
        this.ventilationProfile = ventilationProfile;
    }

    public int getSystemStatusFlag() {
        return systemStatusFlag;
    }

    /**
     * Stored and returned unchanged, with no range check.
     */
    public void setSystemStatusFlag(int systemStatusFlag) {
        this.systemStatusFlag = systemStatusFlag;
    }
}

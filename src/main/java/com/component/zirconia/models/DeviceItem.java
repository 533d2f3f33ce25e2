/*
 * Stores one device's state as a Realm object: identity, name, mode, zone, radio and repeater link
 * values, firmware details, battery level and sensor readings. Most fields are read and written
 * through plain accessors. The primary key is the exception: it is kept as a String but set and
 * read as an int. The repeater state is also different, since it is exposed only as a yes-or-no
 * test. copy builds a new instance from an existing one by passing each value it lists through the
 * matching getter and setter.
 */
package com.component.zirconia.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeviceItem extends RealmObject {
    /**
     * Numeric fields default to 0 until set. No setter checks a range, so any int, negative ones
     * included, is stored as given.
     */
    private int batteryLevel;
    private int zoneId;
    private int deviceType;
    private int deviceStatus;
    private int fanPolarity;
    private int co2Value;
    private int aimSensorStatus;
    private int deviceAddr;
    private int fwVersion;
    private int fwUpdateStatus;
    private int totalHrsRun;
    private int signalStrength;
    private int repeaterState;
    private int repeaterAddress;
    private int repeatedSignalStrength;
    private int deviceSignalStrength;

    /**
     * The key holds the decimal text of an int: setId(42) stores "42" and getId parses it back to
     * 42, so two items given the same int share one key.
     */
    @PrimaryKey
    private String id;
    private boolean isDeviceCorrupted;

    private String deviceName;
    private int deviceMode;
    private boolean isMasterDevice;

    private float vocValue;
    private float temperatureValue;
    private float humidityValue;

    /**
     * Realm creates instances through a public no-argument constructor when reading records. Here
     * every field starts at its default, with the id null.
     */
    public DeviceItem(){

    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }
    public String getDeviceName(){
        return this.deviceName;
    }

    public void setMasterDevice(boolean masterDevice){
        this.isMasterDevice = masterDevice;
    }
    public boolean isMasterDevice(){
        return isMasterDevice;
    }

    public void setDeviceMode(int deviceMode){
        this.deviceMode = deviceMode;
    }
    public int getDeviceMode(){
        return this.deviceMode;
    }

    public void setDeviceStatus(int deviceStatus){
        this.deviceStatus = deviceStatus;
    }
    public int getDeviceStatus(){
        return deviceStatus;
    }

    public void setSignalStrength(int signalStrength){
        this.signalStrength = signalStrength;
    }
    public int getSignalStrength(){
        return signalStrength;
    }

    public void setTemperatureValue(float temperatureValue) {
        this.temperatureValue = temperatureValue;
    }
    public float getTemperatureValue() {
        return temperatureValue;
    }
    public void setHumidityValue(float humidityValue) {
        this.humidityValue = humidityValue;
    }

    public void setTotalHrsRunValue(int totalHrsRun) {
        this.totalHrsRun = totalHrsRun;
    }
    public int getTotalHrsRunValue() {
        return totalHrsRun;
    }
    public float getHumidityValue() {
        return humidityValue;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }
    public int getZoneId() {
        return zoneId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getFanPolarity() {
        return fanPolarity;
    }

    public void setFanPolarity(int fanPolarity) {
        this.fanPolarity = fanPolarity;
    }

    public int getCo2Value() {
        return co2Value;
    }

    public void setCo2Value(int co2Value) {
        this.co2Value = co2Value;
    }

    public int getAimSensorStatus() {
        return aimSensorStatus;
    }

    public void setAimSensorStatus(int aimSensorStatus) {
        this.aimSensorStatus = aimSensorStatus;
    }

    public int getDeviceAddr() {
        return deviceAddr;
    }

    public void setDeviceAddr(int deviceAddr) {
        this.deviceAddr = deviceAddr;
    }

    public int getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(int fwVersion) {
        this.fwVersion = fwVersion;
    }

    /**
     * String.valueOf keeps a negative id such as -7 as "-7", which still parses back to -7.
     */
    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    /**
     * Integer.parseInt reads the stored text. On an item whose id was never set, the text is null
     * and the call throws NumberFormatException instead of returning a value.
     */
    public int getId() {
        return Integer.parseInt(id);
    }

    public void setDeviceCorrupted(boolean deviceCorrupted) {
        isDeviceCorrupted = deviceCorrupted;
    }

    public boolean isDeviceCorrupted() {
        return isDeviceCorrupted;
    }

    public int getFwUpdateStatus() {
        return fwUpdateStatus;
    }

    public void setFwUpdateStatus(int fwUpdateStatus) {
        this.fwUpdateStatus = fwUpdateStatus;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public float getVocValue() {
        return vocValue;
    }

    public void setVocValue(float vocValue) {
        this.vocValue = vocValue;
    }

    /**
     * Only a state of exactly 1 counts as a repeater; 0, 2 or any other value gives false. The raw
     * state has no getter.
     */
    public boolean isDeviceRepeater() {
        return repeaterState == 1;
    }

    public void setRepeaterState(int repeaterState) {
        this.repeaterState = repeaterState;
    }

    public int getRepeaterAddress() {
        return repeaterAddress;
    }

    public void setRepeaterAddress(int repeaterAddress) {
        this.repeaterAddress = repeaterAddress;
    }

    public int getRepeatedSignalStrength() {
        return repeatedSignalStrength;
    }

    public void setRepeatedSignalStrength(int repeatedSignalStrength) {
        this.repeatedSignalStrength = repeatedSignalStrength;
    }

    public int getDeviceSignalStrength() {
        return deviceSignalStrength;
    }

    public void setDeviceSignalStrength(int deviceSignalStrength) {
        this.deviceSignalStrength = deviceSignalStrength;
    }

    /**
     * Reads each listed value from device and writes it into a fresh object made with the
     * constructor, which Realm treats as unmanaged until it is saved. The id passes through getId,
     * so device must already have an id or the call throws as getId does. A null device throws
     * NullPointerException on the first read.
     */
    public static DeviceItem copy(DeviceItem device) {
        DeviceItem deviceCopy = new DeviceItem();
        deviceCopy.setId(device.getId());
        deviceCopy.setMasterDevice(device.isMasterDevice());
        deviceCopy.setDeviceType(device.getDeviceType());
        deviceCopy.setDeviceName(device.getDeviceName());
        deviceCopy.setDeviceMode(device.getDeviceMode());
        deviceCopy.setDeviceStatus(device.getDeviceStatus());
        deviceCopy.setSignalStrength(device.getSignalStrength());
        deviceCopy.setTemperatureValue(device.getTemperatureValue());
        deviceCopy.setHumidityValue(device.getHumidityValue());
        deviceCopy.setCo2Value(device.getCo2Value());
        deviceCopy.setZoneId(device.getZoneId());
        deviceCopy.setFanPolarity(device.getFanPolarity());
        deviceCopy.setAimSensorStatus(device.getAimSensorStatus());
        deviceCopy.setDeviceAddr(device.getDeviceAddr());
        deviceCopy.setFwVersion(device.getFwVersion());
        deviceCopy.setFwUpdateStatus(device.getFwUpdateStatus());
        deviceCopy.setTotalHrsRunValue(device.getTotalHrsRunValue());
        deviceCopy.setBatteryLevel(device.getBatteryLevel());
        deviceCopy.setVocValue(device.getVocValue());
        deviceCopy.setDeviceCorrupted(device.isDeviceCorrupted());
        return deviceCopy;
    }
}

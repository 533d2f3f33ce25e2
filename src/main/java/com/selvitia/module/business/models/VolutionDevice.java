/*
 * Common set of getters and setters for an added device, independent of storage, which SvaraDevice
 * implements as its Realm record; generateId is the one member that is not a plain accessor.
 */
package com.selvitia.module.business.models;

public interface VolutionDevice
{
    public String getAddress();

    public void setAddress(String address);

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public String getDeviceId();

    public void setDeviceId(String deviceId);

    public int getType();

    public void setType(int type);

    public String getId();

    public void setId(String id);

    public int getPort();

    public void setPort(int port);

    public int getPin();

    public void setPin(int pin);

    public boolean isDeviceAvailable();

    public void setDeviceAvailable(boolean isAvailable);

    /**
     * Takes the device to fill in as an argument; the SvaraDevice version sets that device's id
     * from its type and device id.
     */
    public void generateId(VolutionDevice volutionDevice);

    public int getTemperatureFormat();

    public void setTemperatureFormat(int temperatureFormat);

    public String getName();

    public void setName(String name);
    
}

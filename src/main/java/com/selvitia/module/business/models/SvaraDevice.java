/*
 * Describes one added device as a Realm object, stored by the storage class and used elsewhere
 * through VolutionDevice. Its id is a required primary key, so writing a device with an existing
 * id replaces that record. generateId builds that id from the numeric type and device id.
 * Availability is marked @Ignore, so it is not saved to the database.
 */
package com.selvitia.module.business.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Locale;

public class SvaraDevice extends RealmObject implements VolutionDevice
{
    /**
     * Primary key and the field that storage lookups by id match on; generateId fills it as type,
     * underscore, device id.
     */
    @Required
    @PrimaryKey
    private String id;
    private int type;
    private String deviceId;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    private String name;
    private String displayName;
    private int port;
    private String address;
    private String host;
    /**
     * Text type kept apart from the numeric type that generateId and ScannedDeviceInfo.match use.
     */
    private String svaraDeviceType;
    private int pin;
    /**
     * Read by the storage's readAddedDevice into its active unit, and written there by writeUnit.
     */
    private int unitType;
    private int temperatureFormat;

    /**
     * Not saved by Realm, so it only lives on this object and is never written or read back by the
     * storage.
     */
    @Ignore
    private boolean isDeviceAvailable;

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getSvaraDeviceType()
    {
        return svaraDeviceType;
    }

    public void setSvaraDeviceType(String svaraDeviceType)
    {
        this.svaraDeviceType = svaraDeviceType;
    }

    @Override
    public int getPin()
    {
        return pin;
    }

    @Override
    public void setPin(int pin)
    {
        this.pin = pin;
    }

    public int getUnitType()
    {
        return unitType;
    }

    public void setUnitType(int unitType)
    {
        this.unitType = unitType;
    }

    /**
     * Writes the id onto the argument, not onto this object; for example, type 3 with device id
     * "abc" gives "3_abc", with digits formatted by the default locale.
     */
    @Override
    public void generateId(VolutionDevice volutionDevice)
    {
        volutionDevice.setId(String.format(Locale.getDefault(), "%d_%s", volutionDevice.getType(), volutionDevice.getDeviceId()));
    }

    @Override
    public int getTemperatureFormat()
    {
        return temperatureFormat;
    }

    @Override
    public void setTemperatureFormat(int temperatureFormat)
    {
        this.temperatureFormat = temperatureFormat;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public void setId(String id)
    {
        this.id = id;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public String getDeviceId()
    {
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public int getPort()
    {
        return port;
    }

    @Override
    public void setPort(int port)
    {
        this.port = port;
    }

    @Override
    public String getAddress()
    {
        return address;
    }

    @Override
    public void setAddress(String address)
    {
        this.address = address;
    }

    @Override
    public boolean isDeviceAvailable()
    {
        return isDeviceAvailable;
    }

    @Override
    public void setDeviceAvailable(boolean isAvailable)
    {
        this.isDeviceAvailable = isAvailable;
    }

}

/*
 * Holds one device found by a scan (id, numeric type, address and display name), set once in the
 * constructor with no setters, and can check whether it is the same device as a stored one.
 */
package com.selvitia.module.business.models;

public class ScannedDeviceInfo
{
    private String mDeviceId;

    private int mDeviceType;

    private String mAddress;

    private String mDisplayName;

    public ScannedDeviceInfo(String deviceId, int deviceType, String hostName, String displayName)
    {
        mDeviceId = deviceId;
        mDeviceType = deviceType;
        // The constructor's hostName argument becomes the address that getAddress returns.
        mAddress = hostName;
        mDisplayName = displayName;
    }

    public String getDeviceId()
    {
        return mDeviceId;
    }

    /**
     * True only when both the numeric type and the device id are equal, so a scanned id that
     * matches a stored device of another type does not count; a null mDeviceId throws here.
     */
    public boolean match(VolutionDevice addedDevice)
    {
        return mDeviceType == addedDevice.getType()
                && mDeviceId.equals(addedDevice.getDeviceId());
    }

    public String getAddress()
    {
        return mAddress;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
}

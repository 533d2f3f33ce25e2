package com.selvitia.wrapper.acdeviceconnection.device;

/**
 * What a scan or a match found of one device: its id, Bluetooth address, advertised and display
 * names, device type, and for a network unit its host and port.
 */
public class DeviceInfo {
    private String mId;
    private String mAddress;
    private String mName;
    private String mDisplayName;
    private String mDeviceType;
    private String mHost;
    private int mPort;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }
}

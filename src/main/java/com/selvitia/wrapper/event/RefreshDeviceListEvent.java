package com.selvitia.wrapper.event;

/**
 * Asks the device list to reload the added devices.
 */
public class RefreshDeviceListEvent {
}

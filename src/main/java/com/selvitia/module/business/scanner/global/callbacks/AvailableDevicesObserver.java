package com.selvitia.module.business.scanner.global.callbacks;

import com.selvitia.module.business.models.ScannedDeviceInfo;

import java.util.List;

/**
 * Told of every change of the merged list of nearby devices.
 */
public interface AvailableDevicesObserver {
    void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> availableDevices);

    void resetDeviceList();
}

package com.selvitia.module.business.scanner.global.callbacks;

import com.selvitia.module.business.models.ScannedDeviceInfo;

import java.util.List;

/**
 * Fans the merged list of nearby devices out to its observers.
 */
public interface AvailableDevicesObservable {
    void registerObserver(AvailableDevicesObserver availableDevicesObserver);

    void removeObserver(AvailableDevicesObserver availableDevicesObserver);

    void notifyObservers(List<ScannedDeviceInfo> availableDevices);
}

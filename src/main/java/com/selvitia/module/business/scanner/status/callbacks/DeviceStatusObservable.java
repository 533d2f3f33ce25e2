/*
 * Declares the subject side of device status updates: observers register and unregister, and
 * notifyObservers passes a device, its list index and its availability.
 */
package com.selvitia.module.business.scanner.status.callbacks;

import com.selvitia.module.business.models.VolutionDevice;

/**
 * Fans device status changes out to its observers.
 */
public interface DeviceStatusObservable {
    void registerObserver(DeviceStatusObserver deviceStatusObserver);

    void removeObserver(DeviceStatusObserver deviceStatusObserver);

    void notifyObservers(VolutionDevice device, int index, boolean available);
}

/*
 * Carries the added device whose row was tapped; DeviceListAdapter posts it on the default
 * EventBus, and the subscriber reads the device through getDevice.
 */
package com.selvitia.wrapper.event;

import com.selvitia.module.business.models.VolutionDevice;

/**
 * Open device event.
 */
public class OpenDeviceEvent {

    private VolutionDevice mVolutionDevice;

    public OpenDeviceEvent(final VolutionDevice volutionDevice) {
        this.mVolutionDevice = volutionDevice;
    }

    /**
     * Gets volution device.
     *
     * @return VolutionDevice.
     */
    public VolutionDevice getDevice() {
        return this.mVolutionDevice;
    }
}

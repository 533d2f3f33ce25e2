/*
 * Holds one VolutionDevice reference given at construction. It is mutable: setDevice replaces the
 * stored reference, so every holder of this same event object sees the new device.
 */
package com.component.svara.events;

import com.selvitia.module.business.models.VolutionDevice;

/**
 * Event used for temporarily storing the added device
 */

public class StickyDeleteAddedDeviceEvent {

    private VolutionDevice mVolutionDevice;

    public StickyDeleteAddedDeviceEvent(VolutionDevice volutionDevice) {
        mVolutionDevice = volutionDevice;
    }

    public VolutionDevice getDevice() {
        return mVolutionDevice;
    }

    public void setDevice(VolutionDevice device) {
        mVolutionDevice = device;
    }
}

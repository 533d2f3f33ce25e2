package com.selvitia.wrapper.event;

import com.selvitia.module.business.models.VolutionDevice;

/**
 * Delete added device event.
 */
public class DeleteAddedDeviceEvent {

    /**
     * This field is mutable, so setDevice can replace the device after the event is built. A
     * subscriber reads whatever value is current.
     */
    private VolutionDevice mVolutionDevice;

    public DeleteAddedDeviceEvent(final VolutionDevice volutionDevice) {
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

    /**
     * Sets volution device.
     *
     * @param volutionDevice volution device.
     */
    public void setDevice(final VolutionDevice volutionDevice) {
        this.mVolutionDevice = volutionDevice;
    }
}

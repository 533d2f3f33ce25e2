package com.selvitia.module.business.interfaces;

import android.app.Activity;

import com.selvitia.module.business.models.VolutionDevice;

/**
 * Opens a component's screen for an added device.
 */
public interface VolutionNavigator {
    void handleOpenDeviceEvent(Activity activity, VolutionDevice device);
}

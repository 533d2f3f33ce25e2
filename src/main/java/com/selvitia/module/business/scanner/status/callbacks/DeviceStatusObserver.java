package com.selvitia.module.business.scanner.status.callbacks;

import com.selvitia.module.business.models.VolutionDevice;

/**
 * Told when one listed device becomes available or unavailable.
 */
public interface DeviceStatusObserver {
    void updateListItem(VolutionDevice device, int index, boolean available);
}

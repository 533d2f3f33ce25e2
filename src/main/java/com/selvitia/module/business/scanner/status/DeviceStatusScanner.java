/*
 * Abstract base whose subclasses scan a device's status and hand each update, with its zoning
 * flag, to the single Callback held here. They also implement start, stop and the device type that
 * decides which scanner is started.
 */
package com.selvitia.module.business.scanner.status;

import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;

import java.util.List;

public abstract class DeviceStatusScanner {

    public interface Callback {
        void updateDeviceStatus(VolutionDevice volutionDevice, int status, boolean isZoned);
    }

    /**
     * Holds one callback only: setCallback replaces any earlier one, and the field stays null
     * until it is set.
     */
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public abstract void startScanning(List<ScannedDeviceInfo> devices, VolutionDevice volutionDevice, int level);

    public abstract void stopScanning();

    public abstract int getDeviceType();
}

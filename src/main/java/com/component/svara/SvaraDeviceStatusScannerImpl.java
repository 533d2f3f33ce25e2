/*
 * Reports whether a known device appears in a list of scan results, passing the outcome to the
 * callback inherited from DeviceStatusScanner. startScanning checks the given list once, and
 * stopScanning does nothing.
 */
package com.component.svara;

import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.status.DeviceStatusScanner;

import java.util.List;

public class SvaraDeviceStatusScannerImpl extends DeviceStatusScanner {

    @Override
    public void stopScanning() {

    }

    @Override
    public void startScanning(List<ScannedDeviceInfo> devices, VolutionDevice volutionDevice, int position) {

        // A null list sends no callback at all, instead of reporting the device as unavailable.
        if (devices != null) {
            boolean currentState = isDeviceAvailable(devices, volutionDevice);
            getCallback().updateDeviceStatus(volutionDevice, position, currentState);
        }
    }

    private boolean isDeviceAvailable(List<ScannedDeviceInfo> devices, VolutionDevice volutionDevice) {

        // Stops at the first result that matches; an empty list gives false.
        for (ScannedDeviceInfo device : devices) {
            if (device.match(volutionDevice)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }
}

/*
 * Fans status updates out from scanners to observers. Each added scanner gets this object as its
 * callback. start() launches only the scanners whose getDeviceType equals the target device's
 * type, and every status a scanner reports is passed unchanged to all registered observers. stop()
 * stops every scanner, whatever its type.
 */
package com.selvitia.module.business.scanner.status;

import com.selvitia.module.business.models.ScannedDeviceInfo;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.status.callbacks.DeviceStatusObservable;
import com.selvitia.module.business.scanner.status.callbacks.DeviceStatusObserver;

import java.util.ArrayList;
import java.util.List;

public class DeviceStatusScannerImpl implements DeviceStatusObservable, DeviceStatusScanner.Callback {

    private List<DeviceStatusScanner> mDeviceStatusScanners = new ArrayList<>();
    private List<DeviceStatusObserver> mDeviceStatusObservers = new ArrayList<>();

    /**
     * Null scanners are ignored. Adding the same scanner twice keeps both entries, so it would be
     * started twice for a matching device.
     */
    public void addScanner(DeviceStatusScanner deviceStatusScanner) {
        if (deviceStatusScanner != null) {
            mDeviceStatusScanners.add(deviceStatusScanner);
            deviceStatusScanner.setCallback(this);
        }
    }

    public void start(List<ScannedDeviceInfo> devices, VolutionDevice volutionDevice, int level) {
        for (DeviceStatusScanner deviceStatusScanner : mDeviceStatusScanners) {
            // volutionDevice must be non-null. For example, a scanner whose type is 2 starts only
            // for a device whose getType() is 2, and a device with no matching scanner is not
            // scanned at all.
            if (deviceStatusScanner.getDeviceType() == volutionDevice.getType()) {
                deviceStatusScanner.startScanning(devices, volutionDevice, level);
            }
        }
    }

    public void stop() {
        for (DeviceStatusScanner deviceStatusScanner : mDeviceStatusScanners) {
            deviceStatusScanner.stopScanning();
        }
    }

    @Override
    public void registerObserver(DeviceStatusObserver scannerObserver) {
        // There is no null or duplicate check, so an observer registered twice receives each
        // update twice.
        mDeviceStatusObservers.add(scannerObserver);
    }

    @Override
    public void removeObserver(DeviceStatusObserver scannerObserver) {
        // List.remove drops only the first matching entry.
        mDeviceStatusObservers.remove(scannerObserver);
    }

    @Override
    public void notifyObservers(VolutionDevice volutionDevice, int status, boolean isZoned) {
        for (DeviceStatusObserver scannerObserver : mDeviceStatusObservers) {
            scannerObserver.updateListItem(volutionDevice, status, isZoned);
        }
    }

    @Override
    public void updateDeviceStatus(VolutionDevice volutionDevice, int status, boolean isZoned) {
        // Scanner callbacks arrive here and go straight to the observers, on whatever thread the
        // scanner calls from.
        notifyObservers(volutionDevice, status, isZoned);
    }
}

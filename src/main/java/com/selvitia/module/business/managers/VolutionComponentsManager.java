/*
 * Keeps the registered device components together with two composite scanners. Each registration
 * adds the component to the list and hands its scanner and status scanner to the matching
 * composite, so scanning covers every registered family. Lookup by type code searches the list
 * linearly.
 */
package com.selvitia.module.business.managers;

import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.scanner.global.ScannerImpl;
import com.selvitia.module.business.scanner.status.DeviceStatusScannerImpl;

import java.util.ArrayList;
import java.util.List;

public class VolutionComponentsManager {

    private List<VolutionComponent> mVolutionComponents;
    private ScannerImpl mScanner;
    private DeviceStatusScannerImpl mDeviceStatusScanner;

    public VolutionComponentsManager() {
        mVolutionComponents = new ArrayList<VolutionComponent>();
        mScanner = new ScannerImpl();
        mDeviceStatusScanner = new DeviceStatusScannerImpl();
    }

    /**
     * There is no duplicate check: registering the same component twice adds it and its scanners
     * twice.
     */
    public void registerComponent(VolutionComponent volutionComponent) {
        mVolutionComponents.add(volutionComponent);
        mScanner.addScanner(volutionComponent.getScanner());
        mDeviceStatusScanner.addScanner(volutionComponent.getDeviceStatusScanner());
    }

    /**
     * The loop does not break, so if several components share a type code, the last one registered
     * is returned; null means none matched.
     */
    public VolutionComponent getComponentByDeviceType(int deviceType) {
        VolutionComponent deviceComponent = null;

        for (VolutionComponent component : mVolutionComponents) {
            if (deviceType == component.getDeviceType()) {
                deviceComponent = component;
            }
        }

        return deviceComponent;
    }

    public DeviceStatusScannerImpl getDeviceStatusScanner() {
        return mDeviceStatusScanner;
    }

    public ScannerImpl getScanner() {
        return mScanner;
    }

    /**
     * Returns the internal list itself, so a caller that adds to it bypasses registerComponent and
     * the composite scanners never learn of the new entry.
     */
    public List<VolutionComponent> getVolutionComponents() {
        return mVolutionComponents;
    }
}

/*
 * Base for one source of scanned devices: subclasses start and stop scanning and report what they
 * have found, and a single Callback stored here is how they announce changes.
 */
package com.selvitia.module.business.scanner.global;

import com.selvitia.module.business.models.ScannedDeviceInfo;

import java.util.List;

public abstract class Scanner
{
    /**
     * Only one callback is held; a later setCallback replaces it, as ScannerImpl.addScanner does.
     */
    private Callback mCallback;

    public interface Callback
    {
        void onAvailableDevicesListUpdated(List<ScannedDeviceInfo> availableDevices);

        /**
         * Tells the listener to clear its device list.
         */
        void resetDeviceList();
    }

    public abstract void start();

    public abstract void stop();

    public abstract List<ScannedDeviceInfo> getAvailableDevices();

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    public Callback getCallback()
    {
        return mCallback;
    }
}

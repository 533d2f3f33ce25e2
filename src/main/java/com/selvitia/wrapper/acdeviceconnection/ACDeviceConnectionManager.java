package com.selvitia.wrapper.acdeviceconnection;

import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDeviceMatcher;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDeviceScanner;

/**
 * #AndroidCommons
 * {@link ACDeviceConnectionManager} manager singleton for the BLE
 * connection with device.
 * <p>
 * A singleton to manage BLE connection with register a {@link BaseDeviceMatcher}
 * and {@link BaseDeviceScanner}.
 * <p>
 *
 */
public class ACDeviceConnectionManager {

    private static final String TAG = ACDeviceConnectionManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance() call. The same object then holds the matcher,
     * scanner and device for the rest of the process.
     */
    private static ACDeviceConnectionManager mInstance;
    /**
     * All three are null until set. The getters return null before registration.
     */
    private BaseDeviceMatcher mDeviceMatcher;
    private BaseDeviceScanner mDeviceScanner;
    private BaseDevice mDevice;

//===============================================================================
//                          Constructor and Init methods
//===============================================================================

    private ACDeviceConnectionManager() {
        //empty
    }

    public static ACDeviceConnectionManager getInstance() {
        if (mInstance == null) {
            mInstance = new ACDeviceConnectionManager();
        }
        return mInstance;
    }
//===============================================================================
//                              Getters and setters
//===============================================================================

    /**
     * Return the device matcher registered.
     * @return {@link BaseDeviceMatcher}
     */
    public BaseDeviceMatcher getDeviceMatcher() {
        return mDeviceMatcher;
    }

    /**
     * Register a device matcher.
     * @param pDeviceMatcher {@link BaseDeviceMatcher}
     */
    public void setDeviceMatcher(BaseDeviceMatcher pDeviceMatcher) {
        mDeviceMatcher = pDeviceMatcher;
    }

    /**
     * Return the device scanner registered.
     * @return {@link BaseDeviceScanner}
     */
    public BaseDeviceScanner getDeviceScanner() {
        return mDeviceScanner;
    }

    /**
     * Register a device scanner.
     * @param pDeviceScanner {@link BaseDeviceScanner}
     */
    public void setDeviceScanner(BaseDeviceScanner pDeviceScanner) {
        // Replaces any earlier scanner reference. The old one is not stopped here.
        mDeviceScanner = pDeviceScanner;
    }

    /**
     * Return operation device
     */
    public BaseDevice getDevice(){
        return mDevice;
    }

    /**
     * Set operation device.
     */
    public void setDevice(BaseDevice device) {
        // Only swaps the reference. The previous device's connection is left as it is.
        mDevice = device;
    }
}

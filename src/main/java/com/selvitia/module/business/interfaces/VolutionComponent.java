/*
 * Defines the contract every device family must meet to be registered: its numeric type code, its
 * two scanners, its device storage, navigator, the activity classes used to add a device, and
 * drawable or string resource ids.
 */
package com.selvitia.module.business.interfaces;

import android.app.Activity;

import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.module.business.scanner.status.DeviceStatusScanner;

public interface VolutionComponent {

    /**
     * Type codes are matched against getDeviceType and VolutionDevice.getType; interface fields
     * are implicitly final constants.
     */
    public static int DEVICE_TYPE_SVARA = 0;
    public static int DEVICE_TYPE_MAGNA = 1;

    public int getDeviceType();

    public DeviceStatusScanner getDeviceStatusScanner();

    public Scanner getScanner();

    public VolutionDatabaseStorage<? extends VolutionDevice> getVolutionDatabaseStorage();

    public VolutionNavigator getVolutionNavigator();

    public Class<? extends Activity> getAddDeviceActivity();

    public Class<? extends Activity> getAddDeviceActivityForMomentoSelection();

    public int getBrandNameResource();

    public int getImageResource();

    public int getImageResourceForMom();

    public int getImageResourceForZirconiaFCU();

    public int getImageResourceForZirconia();

    public int getImageResourceForSky();

}

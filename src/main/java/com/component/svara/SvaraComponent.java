/*
 * Supplies the host business module with this brand's pieces: string and drawable resource ids for
 * the brand and product images, a Bluetooth scanner, a navigator, the activity classes for adding
 * devices, and the device storage. The class holds no state, so each getter returns a constant, a
 * newly built object or the storage obtained through the business module.
 */
package com.component.svara;

import android.app.Activity;

import com.component.svara.activities.AddBluetoothDeviceActivity;
import com.component.svara.api.BluetoothScannerImpl;
import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.interfaces.VolutionDatabaseStorage;
import com.selvitia.module.business.interfaces.VolutionNavigator;
import com.selvitia.module.business.models.SvaraDatabaseStorage;
import com.selvitia.module.business.models.VolutionDevice;
import com.selvitia.module.business.scanner.global.Scanner;
import com.selvitia.module.business.scanner.status.DeviceStatusScanner;
import com.selvitia.wrapper.activity.SelectMomentoActivity;

public class SvaraComponent implements VolutionComponent {

    @Override
    public int getBrandNameResource() {
        return R.string.svara_manufacturer;
    }

    @Override
    public int getImageResource() {
        return R.drawable.fan_main;
    }

    @Override
    public int getImageResourceForMom() {
        return R.drawable.momento_icon;
    }

    @Override
    public int getImageResourceForSky() {
        return R.drawable.sky_icon;
    }

    @Override
    public int getImageResourceForZirconiaFCU() {
        return R.drawable.ic_zirconia_fan;
    }

    @Override
    public int getImageResourceForZirconia() {
        return R.drawable.ic_zirconia_mzcu;
    }

    @Override
    public Scanner getScanner() {
        // A new scanner is built on every call, so two callers never share scanning state through
        // this getter.
        return new BluetoothScannerImpl();
    }

    @Override
    public VolutionNavigator getVolutionNavigator() {
        // Also built per call; the navigator holds no state, so each new instance behaves the
        // same.
        return new SvaraNavigationHandler();
    }

    @Override
    public Class<? extends Activity> getAddDeviceActivity() {
        return AddBluetoothDeviceActivity.class;
    }

    @Override
    public Class<? extends Activity> getAddDeviceActivityForMomentoSelection() {
        // Used for the flow where the user picks the momento product type, separate from the
        // Bluetooth add screen above.
        return SelectMomentoActivity.class;
    }

    @Override
    public VolutionDatabaseStorage<? extends VolutionDevice> getVolutionDatabaseStorage() {
        // The storage is looked up with the business module's context, so that module's instance
        // must be set up before this is called.
        return SvaraDatabaseStorage.getInstance(VolutionBusinessModule.getInstance().getContext());
    }

    @Override
    public DeviceStatusScanner getDeviceStatusScanner() {
        return null;
    }


    @Override
    public int getDeviceType() {
        return 0;
    }
}

/*
 * Keeps one process-wide module object that owns the registry of device components (a
 * VolutionComponentsManager) and the Android Context the other managers read resources and
 * preferences from. The instance is created lazily on the first getInstance call. setContext has
 * to run before any code that calls getContext, because the preference and temperature managers
 * dereference it. hasMagnaDeviceInDatabase walks every registered component's storage and reports
 * whether any stored device has the MAGNA type code.
 */
package com.selvitia.module.business;

import android.content.Context;

import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.managers.VolutionComponentsManager;
import com.selvitia.module.business.models.VolutionDevice;

import java.util.ArrayList;
import java.util.List;

public class VolutionBusinessModule {

    private static VolutionBusinessModule sInstance;
    private VolutionComponentsManager mVolutionComponentsManager;
    private Context mContext;

    /**
     * The first call builds the instance and its component manager, and later calls return that
     * same object, so components registered through any caller are shared.
     */
    public static VolutionBusinessModule getInstance() {
        if (sInstance == null) {
            sInstance = new VolutionBusinessModule();
        }
        return sInstance;
    }

    private VolutionBusinessModule() {
        mVolutionComponentsManager = new VolutionComponentsManager();
    }

    public void registerComponent(VolutionComponent volutionComponent) {
        mVolutionComponentsManager.registerComponent(volutionComponent);
    }

    public VolutionComponentsManager getVolutionComponentsManager() {
        return mVolutionComponentsManager;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    // Returns true if there is a MAGNA in database.
    public boolean hasMagnaDeviceInDatabase() {
        // Gathers the added devices from every registered component into one list; with no
        // components registered the list stays empty and the method returns false.
        List<VolutionDevice> volutionDevices = new ArrayList<VolutionDevice>();

        for (VolutionComponent component : VolutionBusinessModule.getInstance().getVolutionComponentsManager().getVolutionComponents()) {
            volutionDevices.addAll(component.getVolutionDatabaseStorage().readAddedDevices());
        }

        boolean hasDevice = false;

        int magnaType = VolutionComponent.DEVICE_TYPE_MAGNA;

        //Check all available devices on database
        for (VolutionDevice deviceName : volutionDevices) {
            if (deviceName.getType() == magnaType) {
                hasDevice = true;
            }
        }

        return hasDevice;
    }
}

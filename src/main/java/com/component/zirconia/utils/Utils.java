package com.component.zirconia.utils;

import android.content.Context;

import com.component.zirconia.models.DeviceItem;
import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.utils.utils.ScreenUtils;

/**
 * Small checks shared by the Zirconia screens.
 */
public class Utils {

    /**
     * First master firmware (packed major*1000000 + minor*1000 + patch) that handles repeaters.
     */
    private static final int REPEATER_WF_VERSION = 2000000;

    public static boolean IsNightMode(Context context) {
        return ScreenUtils.IsNightMode(context);
    }

    /**
     * A fan unit (types 2 and 3, mains powered) linked by radio can repeat for other devices;
     * wired (126) and unreachable (-127) devices cannot.
     */
    public static boolean IsPossibleRepeater(DeviceItem item) {
        return (item.getDeviceType() == 2 || item.getDeviceType() == 3)
                && item.getSignalStrength() != 126
                && item.getSignalStrength() != -127;
    }

    /**
     * Whether the master's firmware, as read on the unit's home screen, handles repeaters.
     */
    public static boolean IsRepeaterWFVersion() {
        return SharedPreferencesManager.getInstance().getMasterFWVersion() >= REPEATER_WF_VERSION;
    }
}

/*
 * Checks a fixed set of settings read from the connected device against inclusive numeric ranges,
 * and reports whether all of them are in range. The constructor takes the device from the
 * connection manager once. areFanParametersValid then resets the shared failure counter and runs
 * six group checks. Each check reads its values through getParam and adds at most one to the
 * counter. The method returns true only if the counter is still zero, and every group check runs
 * on every call, even after an earlier group has failed.
 */
package com.component.svara.api;

import android.util.Log;

import com.selvitia.utils.utils.LogUtils;
import com.selvitia.wrapper.acdeviceconnection.ACDeviceConnectionManager;
import com.selvitia.wrapper.acdeviceconnection.device.BaseDevice;
import com.selvitia.wrapper.acdeviceconnection.device.CalimaDevice;

public class FanParametersValidator {
    private static final String TAG = LogUtils.makeLogTag(FanParametersValidator.class);
    /**
     * Each MIN/MAX pair below is an inclusive range: a value equal to either bound passes, and
     * only values strictly outside it count as broken.
     */
    private static final int FAN_SPEED_MIN_VALUE = 0;
    private static final int FAN_SPEED_MAX_VALUE = 2400;
    private static final int MODE_MIN_VALUE = 0;
    private static final int MODE_MAX_VALUE = 4;
    private static final int SENSITIVITY_HUMIDITY_PRESENCE_ACTIVE_MIN_VALUE = 0;
    private static final int SENSITIVITY_HUMIDITY_PRESENCE_ACTIVE_MAX_VALUE = 1;
    /**
     * Sensitivity levels start at 1, so a sensitivity of 0 fails even though an active flag of 0
     * passes.
     */
    private static final int SENSITIVITY_HUMIDITY_PRESENCE_SENSITIVITY_MIN_VALUE = 1;
    private static final int SENSITIVITY_HUMIDITY_PRESENCE_SENSITIVITY_MAX_VALUE = 3;
    private static final int TIME_FUNCTIONS_DELAYED_START_MIN_VALUE = 0;
    private static final int TIME_FUNCTIONS_DELAYED_START_MAX_VALUE = 10;
    /**
     * Running time must be at least 5, so a stored 0 fails while a delayed start of 0 passes.
     */
    private static final int TIME_FUNCTIONS_RUNNING_TIME_MIN_VALUE = 5;
    private static final int TIME_FUNCTIONS_RUNNING_TIME_MAX_VALUE = 60;
    private static final int TEMP_HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT_MIN_VALUE = 15;
    private static final int TEMP_HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT_MAX_VALUE = 35;
    private static final int TEMP_HEAT_DISTRIBUTOR_FAN_SPEED_MIN_VALUE = 0;
    private static final int TEMP_HEAT_DISTRIBUTOR_FAN_SPEED_MAX_VALUE = 2400;
    private static final int AUTOMATIC_CYCLES_MIN_VALUE = 0;
    private static final int AUTOMATIC_CYCLES_MAX_VALUE = 3;

    /**
     * Fetched once in the constructor; if the manager later hands out a different device, this
     * validator keeps reading the one it captured.
     */
    private BaseDevice mBaseDevice;

    /**
     * This is reset at the start of each areFanParametersValid call, so each result counts only
     * that call's failures.
     */
    private int mBrokenParametersCounter = 0;

    public FanParametersValidator() {
        mBaseDevice = ACDeviceConnectionManager.getInstance().getDevice();
    }

    /**
     * Returns true when all six groups pass. Example: mode 2 and all fan speeds at 1200, but a
     * running time of 70, makes the time check add one, so the counter ends at 1 and the method
     * returns false.
     */
    public boolean areFanParametersValid() {
        mBrokenParametersCounter = 0;
        validateModeParameter();
        validateFanSpeedParameters();
        validateSensitivityParameters();
        validateTimeFunctionsParameters();
        validateTempHeatDistributionParameters();
        validateAutomaticCyclesParameter();

        return !areParametersBroken();
    }

    /**
     * Adds one when any of the three speeds lies outside 0..2400; a low speed of 2500 and a medium
     * of -1 together still add only one. Each value is unboxed to short, so a null from the device
     * would throw NullPointerException instead of counting as broken.
     */
    private void validateFanSpeedParameters() {
        short fanSpeedLow = getParam(CalimaDevice.Param.FAN_SPEED_LOW, Short.class);
        short fanSpeedMid = getParam(CalimaDevice.Param.FAN_SPEED_MEDIUM, Short.class);
        short fanSpeedHigh = getParam(CalimaDevice.Param.FAN_SPEED_HIGH, Short.class);

        if ((fanSpeedLow < FAN_SPEED_MIN_VALUE || fanSpeedLow > FAN_SPEED_MAX_VALUE)
                || (fanSpeedMid < FAN_SPEED_MIN_VALUE || fanSpeedMid > FAN_SPEED_MAX_VALUE)
                || (fanSpeedHigh < FAN_SPEED_MIN_VALUE || fanSpeedHigh > FAN_SPEED_MAX_VALUE)) {
            mBrokenParametersCounter++;
        }
    }

    private void validateModeParameter() {
        // The mode is read as an Integer and must lie in 0..4; a mode of 5 adds one to the
        // counter.
        int mode = getParam(CalimaDevice.Param.MODE, Integer.class);

        if ((mode < MODE_MIN_VALUE || mode > MODE_MAX_VALUE)) {
            mBrokenParametersCounter++;
        }
    }

    /**
     * Both active flags must be 0 or 1, and both sensitivity levels must be 1 to 3; any single
     * failure among the four adds exactly one.
     */
    private void validateSensitivityParameters() {
        byte sensitivityHumidityActive = getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_ACTIVE, Byte.class);
        byte sensitivityHumiditySensitivity = getParam(CalimaDevice.Param.SENSITIVITY_HUMIDITY_SENSITIVITY, Byte.class);
        byte sensitivityPresenceActive = getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_ACTIVE, Byte.class);
        byte sensitivityPresenceSensitivity = getParam(CalimaDevice.Param.SENSITIVITY_PRESENCE_SENSITIVITY, Byte.class);

        if ((sensitivityHumidityActive < SENSITIVITY_HUMIDITY_PRESENCE_ACTIVE_MIN_VALUE
                || sensitivityHumidityActive > SENSITIVITY_HUMIDITY_PRESENCE_ACTIVE_MAX_VALUE)
                || (sensitivityPresenceActive < SENSITIVITY_HUMIDITY_PRESENCE_ACTIVE_MIN_VALUE
                || sensitivityPresenceActive > SENSITIVITY_HUMIDITY_PRESENCE_ACTIVE_MAX_VALUE)
                || (sensitivityHumiditySensitivity < SENSITIVITY_HUMIDITY_PRESENCE_SENSITIVITY_MIN_VALUE
                || sensitivityHumiditySensitivity > SENSITIVITY_HUMIDITY_PRESENCE_SENSITIVITY_MAX_VALUE)
                || (sensitivityPresenceSensitivity < SENSITIVITY_HUMIDITY_PRESENCE_SENSITIVITY_MIN_VALUE
                || sensitivityPresenceSensitivity > SENSITIVITY_HUMIDITY_PRESENCE_SENSITIVITY_MAX_VALUE)) {
            mBrokenParametersCounter++;
        }
    }

    private void validateTimeFunctionsParameters() {
        byte timeFunctionsDelayedStart = getParam(CalimaDevice.Param.TIME_FUNCTIONS_DELAYED_START, Byte.class);
        byte timeFunctionsRunningTime = getParam(CalimaDevice.Param.TIME_FUNCTIONS_RUNNING_TIME, Byte.class);

        if ((timeFunctionsDelayedStart < TIME_FUNCTIONS_DELAYED_START_MIN_VALUE
                || timeFunctionsDelayedStart > TIME_FUNCTIONS_DELAYED_START_MAX_VALUE)
                || (timeFunctionsRunningTime < TIME_FUNCTIONS_RUNNING_TIME_MIN_VALUE
                || timeFunctionsRunningTime > TIME_FUNCTIONS_RUNNING_TIME_MAX_VALUE)) {
            mBrokenParametersCounter++;
        }
    }

    private void validateTempHeatDistributionParameters() {
        // The temperature limit must lie in 15..35 and both heat-distributor speeds in 0..2400; a
        // limit of 14 adds one even if both speeds are valid.
        byte tempHeatDistributionTemperatureLimit = getParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT, Byte.class);
        short tempHeatDistributionTemperatureFanSpeedBelow = getParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW, Short.class);
        short tempHeatDistributionTemperatureFanSpeedAbove = getParam(CalimaDevice.Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE, Short.class);

        if ((tempHeatDistributionTemperatureLimit < TEMP_HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT_MIN_VALUE
                || tempHeatDistributionTemperatureLimit > TEMP_HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT_MAX_VALUE)
                || (tempHeatDistributionTemperatureFanSpeedBelow < TEMP_HEAT_DISTRIBUTOR_FAN_SPEED_MIN_VALUE
                || tempHeatDistributionTemperatureFanSpeedBelow > TEMP_HEAT_DISTRIBUTOR_FAN_SPEED_MAX_VALUE)
                || (tempHeatDistributionTemperatureFanSpeedAbove < TEMP_HEAT_DISTRIBUTOR_FAN_SPEED_MIN_VALUE
                || tempHeatDistributionTemperatureFanSpeedAbove > TEMP_HEAT_DISTRIBUTOR_FAN_SPEED_MAX_VALUE)) {
            mBrokenParametersCounter++;
        }
    }

    private void validateAutomaticCyclesParameter() {
        // Cycles are read as an Integer and must be 0 to 3.
        int automaticCycles = getParam(CalimaDevice.Param.AUTOMATIC_CYCLES, Integer.class);

        if ((automaticCycles < AUTOMATIC_CYCLES_MIN_VALUE || automaticCycles > AUTOMATIC_CYCLES_MAX_VALUE)) {
            mBrokenParametersCounter++;
        }
    }

    /**
     * Looks the value up by the parameter's name and asks the device for it as clazz; the caller's
     * primitive assignment then unboxes it.
     */
    private <T> T getParam(CalimaDevice.Param param, Class<T> clazz) {
        return mBaseDevice.getParam(param.getName(), clazz);
    }

    private boolean areParametersBroken() {
        // Logs the final count at error level on every call, including successful ones where it is
        // 0.
        Log.e(TAG, "mBrokenParametersCounter: " + mBrokenParametersCounter);
        return mBrokenParametersCounter != 0;
    }
}

/*
 * Wraps one private SharedPreferences file as a lazily created singleton, with a typed getter and
 * setter pair per stored flag or number. The constructor reads the Context from
 * VolutionBusinessModule, so setContext must have been called before the first getInstance,
 * otherwise the getSharedPreferences call throws NullPointerException. Every setter writes through
 * apply, which updates the in-memory preferences at once and writes to disk in the background, so
 * a following getter already sees the new value. Each getter supplies its own default for a key
 * that was never written.
 */
package com.selvitia.module.business.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvitia.module.business.VolutionBusinessModule;
import com.selvitia.module.business.enums.UserType;

public final class SharedPreferencesManager {

    /**
     * Name of the preferences file; changing it makes all previously stored values invisible to
     * the app.
     */
    private static final String FILENAME = "volution_shared_preferences";
    private static final String PREF_FIRST_SETUP = "first_setup";
    private static final String PREF_USER_TYPE = "user_type";
    private static final String PREF_START_SCREEN_CLOSED = "start_screen_closed";
    private static final String PREF_IS_APP_NEW_LAUNCH = "is_app_new_launch";
    private static final String PREF_DEVICE_TYPE_CALIMA = "is_device_type_calima";
    private static final String PREF_DEVICE_TYPE_SKY = "is_device_type_sky";
    private static final String PREF_DEVICE_TYPE_ZIRCONIA = "is_device_type_zirconia";
    private static final String PREF_DEVICE_TYPE_ZIRCONIA_FCU = "is_device_type_zirconia_fcu";
    private static final String PREF_MOM_PINCODE = "pincode_mom";
    private static final String PREF_DEVICE_TYPE = "device_type";
    private static final String PREF_MOM_PAIRED_CALIMA = "device_paired_calima";
    private static final String PREF_MOM_DISCC = "device_disconnect";
    private static final String PREF_PAUSE_VALUE = "pause_value";
    private static final String PREF_INITIAL_PAUSE_VALUE = "initial_pause_value";
    private static final String PREF_PLAY_MODE = "play_mode";
    private static final String PREF_EXT_TEMPERATURE_SENSOR = "ext_temperature_sensor";
    private static final String PREF_EXT_TEMPERATURE_VALUE = "ext_temperature_value";
    private static final String PREF_GLOBAL_COMMAND_ACTIVE = "global_command_active";
    private static final String PREF_WARNING_MODE = "warning_mode";
    private static final String PREF_ERROR_ACTIVE = "error_active";
    private static final String PREF_UPDATE_STATE_PROGRESS = "update_state_progress";
    private static final String PREF_GLOBAL_BOOST_VALUE = "global_boost_value";
    private static final String PREF_GLOBAL_PAUSE_VALUE = "global_pause_value";
    private static final String PREF_MASTER_FW_VERSION = "master_fw_version";
    private static final String PREF_REPEATER_ENABLED = "repeater_enabled";
    private static final String PREF_ZONE_INFO_UPDATED = "zone_info_updated";
    private static final String PREF_REPEATER_SETUP_COMPLETED = "repeater_setup_completed";
    private static final String PREF_REPEATER_OPTION_ENABLED = "repeater_option_enabled";

    /**
     * Fallback returned by both getPauseValue and getInitialPauseValue until a value is stored.
     */
    private static final int DEFAULT_PAUSE_VALUE = 30;
    private static final float DEFAULT_TEMPERATURE_VALUE = 0.0f;

    /**
     * In-memory copies of the last pincode and device type set in this process; both start at 0
     * and serve as the getter defaults when the key is missing from the file.
     */
    Integer pin = 0, device_type = 0;
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the single instance; it is null until the first getInstance call.
     */
    private static SharedPreferencesManager sInstance = null;

    private SharedPreferencesManager() {
        mSharedPreferences =
                VolutionBusinessModule.getInstance()
                        .getContext()
                        .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on first use, which also opens the preferences file; later calls reuse
     * it.
     */
    public static SharedPreferencesManager getInstance() {

        if (sInstance == null) {
            sInstance = new SharedPreferencesManager();
        }

        return sInstance;

    }

    /**
     * The user type is stored as its enum ordinal and indexed straight back into values(), so
     * reordering or removing UserType constants changes what stored numbers mean, and a stored
     * index past the last constant throws ArrayIndexOutOfBoundsException.
     */
    public UserType getUserType() {
        // With nothing stored, the END_USER ordinal is used, so new installs read as END_USER.
        int index = mSharedPreferences.getInt(PREF_USER_TYPE, UserType.END_USER.ordinal());
        return UserType.values()[index];
    }

    public void setUserType(UserType userType) {
        mSharedPreferences.edit().putInt(PREF_USER_TYPE, userType.ordinal()).apply();
    }

    public void setFirstSetup(boolean firstSetup) {
        mSharedPreferences.edit().putBoolean(PREF_FIRST_SETUP, firstSetup).apply();
    }

    public boolean isFirstSetup() {
        // All boolean flags in this class default to false when never written.
        return mSharedPreferences.getBoolean(PREF_FIRST_SETUP, false);
    }

    public void setStartScreenClosed(boolean screenClosed) {
        mSharedPreferences.edit().putBoolean(PREF_START_SCREEN_CLOSED, screenClosed).apply();
    }

    public boolean isStartScreenClosed() {
        return mSharedPreferences.getBoolean(PREF_START_SCREEN_CLOSED, false);
    }

    public void setApplicationNewLaunch(boolean newLaunch) {
        mSharedPreferences.edit().putBoolean(PREF_IS_APP_NEW_LAUNCH, newLaunch).apply();
    }

    public boolean isApplicationNewLaunch() {
        return mSharedPreferences.getBoolean(PREF_IS_APP_NEW_LAUNCH, false);
    }

    public void setDeviceTypeCalima(boolean deviceTypeCalima) {
        mSharedPreferences.edit().putBoolean(PREF_DEVICE_TYPE_CALIMA, deviceTypeCalima).apply();
    }

    public boolean isDeviceTypeCalima() {
        return mSharedPreferences.getBoolean(PREF_DEVICE_TYPE_CALIMA, false);
    }

    public void setDeviceTypeSky(boolean deviceTypeSky) {
        mSharedPreferences.edit().putBoolean(PREF_DEVICE_TYPE_SKY, deviceTypeSky).apply();
    }

    public boolean isDeviceTypeSky() {
        return mSharedPreferences.getBoolean(PREF_DEVICE_TYPE_SKY, false);
    }

    public void setDeviceTypeZirconia(boolean deviceTypeZirconia) {
        mSharedPreferences.edit().putBoolean(PREF_DEVICE_TYPE_ZIRCONIA, deviceTypeZirconia).apply();
    }

    public boolean isDeviceTypeZirconia() {
        return mSharedPreferences.getBoolean(PREF_DEVICE_TYPE_ZIRCONIA, false);
    }

    public void setDeviceTypeZirconiaFCU(boolean deviceTypeZirconiaFCU) {
        mSharedPreferences.edit().putBoolean(PREF_DEVICE_TYPE_ZIRCONIA_FCU, deviceTypeZirconiaFCU).apply();
    }

    public boolean isDeviceTypeZirconiaFCU() {
        return mSharedPreferences.getBoolean(PREF_DEVICE_TYPE_ZIRCONIA_FCU, false);
    }

    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException after the
     * field has already been set to null.
     */
    public void setPincode(Integer pincode) {
        this.pin = pincode;
        mSharedPreferences.edit().putInt(PREF_MOM_PINCODE, pin).apply();
    }

    public Integer getPincode() {
        // If the key is absent, the default is the last pincode set in this process, or 0 before
        // any set.
        return mSharedPreferences.getInt(PREF_MOM_PINCODE, pin);
    }

    /**
     * Same pattern as setPincode: the field is updated first, then the value is unboxed and
     * stored, so null throws NullPointerException.
     */
    public void setDeviceType(Integer deviceType) {
        this.device_type = deviceType;
        mSharedPreferences.edit().putInt(PREF_DEVICE_TYPE, device_type).apply();
    }

    public Integer getDeviceType() {
        // Falls back to the in-memory device_type, which is 0 unless setDeviceType ran earlier in
        // this process.
        return mSharedPreferences.getInt(PREF_DEVICE_TYPE, device_type);
    }

    public void setDeviceDisconnect(boolean discCla) {
        mSharedPreferences.edit().putBoolean(PREF_MOM_DISCC, discCla).apply();
    }

    public boolean isDeviceDiconnect() {
        return mSharedPreferences.getBoolean(PREF_MOM_DISCC, false);
    }

    public void setDevicePairedCalima(boolean pairCal) {
        mSharedPreferences.edit().putBoolean(PREF_MOM_PAIRED_CALIMA, pairCal).apply();
    }

    public boolean isDevicePairedCalima() {
        return mSharedPreferences.getBoolean(PREF_MOM_PAIRED_CALIMA, false);
    }

    public void setPauseValue(int pauseValue) {
        mSharedPreferences.edit().putInt(PREF_PAUSE_VALUE, pauseValue).apply();
    }

    public int getPauseValue() {
        // Returns 30 when no pause value was ever stored.
        return mSharedPreferences.getInt(PREF_PAUSE_VALUE, DEFAULT_PAUSE_VALUE);
    }

    public void setInitialPauseValue(int initialpauseValue) {
        mSharedPreferences.edit().putInt(PREF_INITIAL_PAUSE_VALUE, initialpauseValue).apply();
    }

    public int getInitialPauseValue() {
        // Shares the 30 default with getPauseValue, so the two read the same until either is
        // written.
        return mSharedPreferences.getInt(PREF_INITIAL_PAUSE_VALUE, DEFAULT_PAUSE_VALUE);
    }

    public void setExtTempSensorPresent(boolean presence) {
        mSharedPreferences.edit().putBoolean(PREF_EXT_TEMPERATURE_SENSOR, presence).apply();
    }

    public boolean isExtTempSensorPresent() {
        return mSharedPreferences.getBoolean(PREF_EXT_TEMPERATURE_SENSOR, false);
    }

    public void setExtTemperatureValue(float extTemperatureValue) {
        mSharedPreferences.edit().putFloat(PREF_EXT_TEMPERATURE_VALUE, extTemperatureValue).apply();
    }

    public float getExtTemperatureValue() {
        // Returns 0.0f when no external temperature was stored, which cannot be told apart from a
        // real reading of zero.
        return mSharedPreferences.getFloat(PREF_EXT_TEMPERATURE_VALUE, DEFAULT_TEMPERATURE_VALUE);
    }

    public void setPlayMode(int playMode) {
        mSharedPreferences.edit().putInt(PREF_PLAY_MODE, playMode).apply();
    }

    public int getPlayMode() {
        // Defaults to 0 when no play mode was stored.
        return mSharedPreferences.getInt(PREF_PLAY_MODE, 0);
    }

    public void setGlobalCommandActive(boolean globalCommandActive) {
        mSharedPreferences.edit().putBoolean(PREF_GLOBAL_COMMAND_ACTIVE, globalCommandActive).apply();
    }

    public boolean isGlobalCommandActive() {
        return mSharedPreferences.getBoolean(PREF_GLOBAL_COMMAND_ACTIVE, false);
    }

    public void setWarningMode(int warningMode) {
        mSharedPreferences.edit().putInt(PREF_WARNING_MODE, warningMode).apply();
    }

    public int getWarningMode() {
        // Defaults to 0 when no warning mode was stored.
        return mSharedPreferences.getInt(PREF_WARNING_MODE, 0);
    }

    public void setErrorActive(boolean errorActive) {
        mSharedPreferences.edit().putBoolean(PREF_ERROR_ACTIVE, errorActive).apply();
    }

    public boolean isErrorActive() {
        return mSharedPreferences.getBoolean(PREF_ERROR_ACTIVE, false);
    }

    public void setUpdateStateProgress(boolean updateStateProgress) {
        mSharedPreferences.edit().putBoolean(PREF_UPDATE_STATE_PROGRESS, updateStateProgress).apply();
    }

    public boolean isUpdateInProgress() {
        return mSharedPreferences.getBoolean(PREF_UPDATE_STATE_PROGRESS, false);
    }

    public void setGlobalBoostValue(int globalBoostValue) {
        mSharedPreferences.edit().putInt(PREF_GLOBAL_BOOST_VALUE, globalBoostValue).apply();
    }

    public int getGlobalBoostValue() {
        // Unlike the other integer getters, the global boost value defaults to 1, not 0.
        return mSharedPreferences.getInt(PREF_GLOBAL_BOOST_VALUE, 1);
    }

    public void setGlobalPauseValue(int globalPauseValue) {
        mSharedPreferences.edit().putInt(PREF_GLOBAL_PAUSE_VALUE, globalPauseValue).apply();
    }

    public int getGlobalPauseValue() {
        // Also defaults to 1, matching the global boost value rather than the 30 used by
        // getPauseValue.
        return mSharedPreferences.getInt(PREF_GLOBAL_PAUSE_VALUE, 1);
    }

    public void setZoneInfoUpdated(boolean zoneInfoUpdated) {
        mSharedPreferences.edit().putBoolean(PREF_ZONE_INFO_UPDATED, zoneInfoUpdated).apply();
    }

    public boolean isZoneInfoUpdated() {
        return mSharedPreferences.getBoolean(PREF_ZONE_INFO_UPDATED, false);
    }

    public void setMasterFWVersion(int masterFWVersion) {
        mSharedPreferences.edit().putInt(PREF_MASTER_FW_VERSION, masterFWVersion).apply();
    }

    public int getMasterFWVersion() {
        // Defaults to 0 when no firmware version was stored.
        return mSharedPreferences.getInt(PREF_MASTER_FW_VERSION, 0);
    }

    public void setRepeaterEnabled(boolean repeaterEnabled) {
        mSharedPreferences.edit().putBoolean(PREF_REPEATER_ENABLED, repeaterEnabled).apply();
    }

    public boolean isRepeaterEnabled() {
        return mSharedPreferences.getBoolean(PREF_REPEATER_ENABLED, false);
    }

    public void setRepeaterSetupCompleted(boolean repeaterSetupCompleted) {
        mSharedPreferences.edit().putBoolean(PREF_REPEATER_SETUP_COMPLETED, repeaterSetupCompleted).apply();
    }

    public boolean isRepeaterSetupCompleted() {
        return mSharedPreferences.getBoolean(PREF_REPEATER_SETUP_COMPLETED, false);
    }

    public void setEnableRepeaterOption(boolean repeaterOption) {
        mSharedPreferences.edit().putBoolean(PREF_REPEATER_OPTION_ENABLED, repeaterOption).apply();
    }

    public boolean isRepeaterOptionEnabled() {
        return mSharedPreferences.getBoolean(PREF_REPEATER_OPTION_ENABLED, false);
    }
}

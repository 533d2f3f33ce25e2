/*
 * Controls a zoned ventilation system through a CalimaService, with RxJava 1 observables for every
 * operation. Connecting opens the link and then writes the stored PIN. For a write, the caller
 * first stages values with setParam and then subscribes to updateParam with a command key; the
 * request's outcome completes or fails the stored subscriber and clears the staged values. For a
 * read, readParam sends a cancel request and then the command's request, pulls numbered packets
 * one at a time, acknowledges each one, copies it into a 256-byte buffer and, after the last
 * packet, emits the converted content. Subscribers for connect, update, read and firmware transfer
 * each live in a single field, so only one operation of each kind may be in flight at a time.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataConversion;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.VentilationProfile;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestIntegerWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaAcknowledgementRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaCancelDataRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDeleteDeviceWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDevicePolarityWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDeviceRepeaterModeWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDeviceRowWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDeviceSettingsRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDeviceViewHeaderRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDeviceViewPacketForRowRead;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaDeviceZoneWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaFWApplyRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaFWHeaderRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaFWUpdateStatusRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaGetDeviceRSSIRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaMasterImageInfoRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestBoostWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestCancelWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestDeviceNameWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestFilterMaintenanceIntervalWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestGlobalBoostWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestGlobalCancelWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestGlobalPauseWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestGlobalShutdownWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestHardResetWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestPauseWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestRemainingTimeWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestResetTimerWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestRestoreSettingsWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestSearchDeviceWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestStringWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestSystemSettingsWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestThresholdValueWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestTimeSyncWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestTimeUpdateWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestVentilationModeWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestZoneNameWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaRequestZoneThresholdWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaResponse;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaSystemSettingsRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaVentilationProfileDataWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaVentilationProfileSlotWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaVentilationProfileWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaZoneRowWrite;
import com.selvitia.wrapper.acdeviceconnection.request.zirconia.ZirconiaZoneViewHeaderRequestWrite;
import com.selvitia.wrapper.acdeviceconnection.service.CalimaService;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * mService and mIsConnected come from BaseDevice. Every device exchange goes through mService,
 * except the firmware body, which is written on the service's connection.
 */
public class ZirconiaDevice extends BaseDevice {
    /**
     * Command keys. Each of these constants has a case in exactly one of two switches: updateParam
     * handles the writes and readCommand handles the reads. A key given to the wrong method
     * matches no case there, so no request is sent.
     */
    public static final String COMMAND_READ_DEVICE_SETTINGS = "device_settings";
    public static final String COMMAND_READ_DEVICE_VIEW_HEADER = "device_view_header";
    public static final String COMMAND_READ_DEVICE_INFORMATION = "device_information";
    public static final String COMMAND_READ_ZONE_VIEW_HEADER = "zone_view_header";
    public static final String COMMAND_READ_ZONE_INFORMATION = "zone_information";
    public static final String COMMAND_GLOBAL_BANNER_INFO = "global_banner_info";
    public static final String COMMAND_READ_SYSTEM_TIME = "read_system_time";
    public static final String COMMAND_READ_SYSTEM_SETTINGS = "read_system_settings";
    public static final String COMMAND_READ_VENTILATION_PROFILE = "read_ventilation_profile";
    public static final String COMMAND_REMAINING_TIME = "remaining_time";
    public static final String COMMAND_UPDATE_FAN_DESCRIPTION = "fan_description";
    public static final String COMMAND_GLOBAL_BOOST = "global_boost";
    public static final String COMMAND_GLOBAL_PAUSE = "global_pause";
    public static final String COMMAND_GLOBAL_CANCEL = "global_cancel";
    public static final String COMMAND_GLOBAL_SHUTDOWN = "global_shutdown";
    public static final String COMMAND_WRITE_VENTILATION_PROFILE = "write_ventilation_profile";
    public static final String COMMAND_RESET_TIMER = "reset_timer";
    public static final String COMMAND_UPDATE_VALUE = "update_value";
    public static final String COMMAND_HARD_RESET = "hard_reset";
    public static final String COMMAND_RESTORE_SETTINGS = "restore_settings";
    public static final String COMMAND_UPDATE_VENTILATION_MODE = "ventilation_mode";
    public static final String COMMAND_CANCEL_ACTIVE = "cancel_active";
    public static final String COMMAND_BOOST_ACTIVE = "boost_active";
    public static final String COMMAND_PAUSE_ACTIVE = "pause_active";
    public static final String COMMAND_UPDATE_VENTILATION_PROFILE = "ventilation_profile";
    public static final String COMMAND_UPDATE_DEVICE_ZONE = "device_zone";
    public static final String COMMAND_UPDATE_DEVICE_POLARITY = "device_polarity";
    public static final String COMMAND_CHANGE_ZONE_NAME = "zone_name";
    public static final String COMMAND_DELETE_DEVICE = "delete_device";
    public static final String COMMAND_SEARCH_DEVICE = "search_device";
    public static final String COMMAND_CHANGE_DEVICE_NAME = "device_name";
    public static final String COMMAND_UPDATE_SYSTEM_SETTINGS = "system_settings";
    public static final String COMMAND_UPDATE_SYSTEM_TIME = "update_time_sync";
    public static final String COMMAND_READ_FW_STATUS = "read_fw_status";
    public static final String COMMAND_READ_FW_UPLOADING_STATUS = "read_fw_uploading_status";
    public static final String COMMAND_WRITE_THRESHOLD = "write_threshold";
    public static final String COMMAND_READ_THRESHOLD = "read_threshold";
    public static final String COMMAND_READ_MASTER_IMAGE_INFO = "master_image_info";
    public static final String COMMAND_READ_RSSI_INFO = "rssi_info";
    public static final String COMMAND_UPDATE_REPEATER_MODE = "repeater_mode";


    /**
     * Number of success callbacks that mUpdateFWHeaderOnSuccess counts before it completes the
     * sendHeader subscriber.
     */
    private static final int HEADER_FRAGMENT_PACKET_COUNT = 5;
    /**
     * Milliseconds that requestDelay sleeps. The wait happens after a cancel request and before
     * the first packet read of each read command.
     */
    private static final int REQUEST_TIMEOUT = 100;
    /**
     * Size of the packet reassembly buffer and also the length of every array that a read emits.
     */
    private static final int MAX_DEVICE_INFO_BUFFER_SIZE = 256;
    /**
     * One entry per Param name, set to Integer 0 in the constructor. Its key set is the whitelist
     * that setParam checks.
     */
    private Map<String, Object> mParams = new ConcurrentHashMap<>();
    /**
     * Values staged by setParam and used as arguments by updateParam and readCommand. Every write
     * result and every read error clears the map, so values must be staged again before each
     * write.
     */
    private Map<String, Object> mUpdatedParams = new ConcurrentHashMap<>();
    /**
     * Reassembly buffer that receives each packet at the offset given by its packet number.
     * readCommand replaces it at the start of every read.
     */
    private byte[] mDeviceInfoArray;
    /**
     * Completed by mClockWriteOnNext or failed by mConnectOnError. A second connect subscription
     * overwrites it.
     */
    private Subscriber<? super Void> mConnectSubscriber;
    /**
     * Subscriber of the updateParam call in progress. mUpdateParamsOnSuccess and
     * mUpdateWriteOnError signal it.
     */
    private Subscriber<? super Void> mUpdateSubscriber;
    /**
     * Subscriber of the read in progress. It receives the 256-byte result or any error from the
     * read chain.
     */
    private Subscriber<? super byte[]> mReadPackageContentSubscriber;
    /**
     * Read command key that CancelDataRequestOnNext reissues after a cancel, both on the first run
     * and on every restart.
     */
    private String mCurrentCommand;
    /**
     * Makes WriteDeviceInfoRowOnNext wait REQUEST_TIMEOUT once before the first packet read of a
     * read command.
     */
    private boolean mIsFirstRequest = false;
    /**
     * PIN written to the device by mConnectOnNext after the link comes up.
     */
    private int mPinCode;
    /**
     * Shared by sendHeader, sendBody and applyUpdate; each subscription replaces the previous one.
     */
    private Subscriber<? super Void> mFWUpdateSubscriber;
    /**
     * Success callbacks counted so far by the header and body handlers. It goes back to 0 only
     * when a target count is reached.
     */
    private int mSendingIteration = 0;
    /**
     * Target count for mUpdateFWBodyOnSuccess, set from the body length in sendBody.
     */
    private int mBodyPacketFragments = 0;

    /**
     * Creates its own CalimaService for the given address. It seeds mParams with every Param name
     * so that setParam will accept those names.
     */
    public ZirconiaDevice(Context context, String id, String address, int pinCode) {
        super(id, new CalimaService(context, address));
        mPinCode = pinCode;
        for (Param param: Param.values()) {
            mParams.put(param.getName(), 0);
        }
    }

    @Override
    public Observable<Void> connect() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // The result arrives in other callbacks (mConnectOnNext, then mClockWriteOnNext,
                // or mConnectOnError), so the subscriber is kept in a field for them.
                mConnectSubscriber = subscriber;
                // The flag turns true when the attempt starts, before the link is up.
                // mConnectOnError turns it back to false.
                mIsConnected = true;
                // A successful link goes on to the PIN write in mConnectOnNext; a failure goes to
                // mConnectOnError.
                mService.connect().subscribe(mConnectOnNext, mConnectOnError);
            }
        });
    }

    @Override
    public Observable<Void> connectionState() {
        return mService.connectionState();
    }

    @Override
    public Observable<Void> disconnect() {
        // The flag is cleared when this method is called, even if the returned observable is never
        // subscribed.
        mIsConnected = false;
        return mService.disconnect();
    }

    @Override
    public Object getParam(String paramName) {
        // Returns the stored value, or an empty String for a name not seeded in the constructor.
        // Callers can therefore get either an Integer or a String and must check the type.
        if (mParams.containsKey(paramName) && mParams.get(paramName) != null) {
            return mParams.get(paramName);
        }
        return "";
    }

    @Override
    public <T> T getParam(String paramName, Class<T> clazz) {
        // clazz.cast throws ClassCastException when the stored value is not a T. For example, a
        // name still holding the constructor's Integer 0 fails when requested as Boolean.class. An
        // unknown name yields null.
        if (mParams.containsKey(paramName) && mParams.get(paramName) != null) {
            return clazz.cast(mParams.get(paramName));
        }
        return null;
    }

    @Override
    public void setParam(String paramName, Object value) {
        // Names not seeded in the constructor are dropped without error. Accepted values go to
        // mUpdatedParams, so getParam does not return them.
        if (mParams.containsKey(paramName)) {
            mUpdatedParams.put(paramName, value);
        }
    }

    @Override
    public void discardParams() {
    }

    @Override
    public Observable<Void> updateParam(final String param) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // This subscriber is completed by mUpdateParamsOnSuccess. Errors reach it through
                // mUpdateWriteOnError.
                mUpdateSubscriber = subscriber;

                // Each case reads its inputs from mUpdatedParams with unboxing casts. A missing
                // value makes the cast throw NullPointerException, and a value of the wrong boxed
                // type throws ClassCastException. For example, staging IS_FILTER_MANAGER as
                // Integer 1 breaks COMMAND_RESET_TIMER, which casts it to boolean.
                switch (param) {
                    case COMMAND_CANCEL_ACTIVE:
                        // Zone commands need Param.ZONE_ID staged as an Integer.
                        int zoneID = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                        sendCancelCommand(zoneID);
                        break;
                    
                    case COMMAND_BOOST_ACTIVE:
                        zoneID = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                        updateBoostStatus(zoneID);
                        break;

                    case COMMAND_PAUSE_ACTIVE:
                        zoneID = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                        updatePauseStatus(zoneID);
                        break;

                    case COMMAND_UPDATE_VENTILATION_PROFILE:
                        zoneID = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                        // Param.VENTILATION_PROFILE shares the string "ventilation_profile" with
                        // this command key, so the same string serves as both the command and the
                        // staged value's key.
                        int ventilationProfile = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE.getName());
                        updateVentilationProfile(zoneID, ventilationProfile);
                        break;

                    case COMMAND_UPDATE_VENTILATION_MODE:
                        zoneID = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                        int ventilationMode = (int) mUpdatedParams.get(Param.VENTILATION_MODE.getName());
                        // All four ventilation values must be staged. updateVentilationMode takes
                        // them in the order mode, fan speed, time, zone.
                        int ventilationFanSpeed = (int) mUpdatedParams.get(Param.VENTILATION_FAN_SPEED.getName());
                        int ventilationTime = (int) mUpdatedParams.get(Param.VENTILATION_TIME.getName());
                        updateVentilationMode(ventilationMode, ventilationFanSpeed, ventilationTime, zoneID);
                        break;

                    case COMMAND_CHANGE_ZONE_NAME:
                        zoneID = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                        // toString accepts any staged object. A missing ZONE_NAME throws
                        // NullPointerException here.
                        String zoneName = mUpdatedParams.get(Param.ZONE_NAME.getName()).toString();
                        changeZoneName(zoneID, zoneName);
                        break;

                    case COMMAND_GLOBAL_BOOST:
                        // Global boost and pause both read their duration from the same HOURS key.
                        int hours = (int) mUpdatedParams.get(Param.HOURS.getName());
                        setGlobalBoost(hours);
                        break;

                    case COMMAND_GLOBAL_PAUSE:
                        hours = (int) mUpdatedParams.get(Param.HOURS.getName());
                        setGlobalPause(hours);
                        break;

                    case COMMAND_GLOBAL_CANCEL:
                        // Global cancel and shutdown need no staged values.
                        setGlobalCancel();
                        break;

                    case COMMAND_GLOBAL_SHUTDOWN:
                        setGlobalShutdown();
                        break;

                    case COMMAND_UPDATE_DEVICE_ZONE:
                        // Device commands identify the device by the DEVICE_ADDRESS value, not by
                        // this object's id.
                        int deviceAddress = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                        int deviceNewZone = (int) mUpdatedParams.get(Param.DEVICE_NEW_ZONE.getName());
                        updateDeviceZone(deviceAddress, deviceNewZone);
                        break;

                    case COMMAND_UPDATE_DEVICE_POLARITY:
                        deviceAddress = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                        int devicePolarity = (int) mUpdatedParams.get(Param.DEVICE_POLARITY.getName());
                        updateDevicePolarity(deviceAddress, devicePolarity);
                        break;

                    case COMMAND_DELETE_DEVICE:
                        deviceAddress = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                        // deleteDevice rewrites the address before sending it.
                        deleteDevice(deviceAddress);
                        break;

                    case COMMAND_SEARCH_DEVICE:
                        deviceAddress = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                        int searchStatus = (int) mUpdatedParams.get(Param.SEARCH_STATUS.getName());
                        // Both values are staged as raw ints; searchDevice turns them into
                        // booleans with different rules.
                        int isMasterDevice = (int) mUpdatedParams.get(Param.IS_MASTER_DEVICE.getName());
                        searchDevice(deviceAddress, searchStatus, isMasterDevice);
                        break;

                    case COMMAND_CHANGE_DEVICE_NAME:
                        deviceAddress = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                        String deviceName = mUpdatedParams.get(Param.DEVICE_NAME.getName()).toString();
                        changeDeviceName(deviceAddress, deviceName);
                        break;

                    case COMMAND_UPDATE_FAN_DESCRIPTION:
                        // The description is sent with two fixed identifier strings; see
                        // updateFanDescription.
                        String fanDescription = mUpdatedParams.get(Param.FAN_DESCRIPTION.getName()).toString();
                        updateFanDescription(fanDescription);
                        break;

                    case COMMAND_UPDATE_SYSTEM_TIME:
                        int systemTime = (int) mUpdatedParams.get(Param.SYSTEM_TIME.getName());
                        updateTimeSync(systemTime);
                        break;

                    case COMMAND_UPDATE_SYSTEM_SETTINGS:
                        int settingValue = (int) mUpdatedParams.get(Param.SETTING_VALUE.getName());
                        // The setting value comes before the setting ID in updateSystemSettings.
                        int settingId = (int) mUpdatedParams.get(Param.SETTING_ID.getName());
                        updateSystemSettings(settingValue, settingId);
                        break;

                    case COMMAND_WRITE_VENTILATION_PROFILE:
                        // The profile is sent as one VentilationProfile built from seven staged
                        // values. VENTILATION_PROFILE_SLOT becomes its row ID.
                        int profileId = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE.getName());
                        int rowId = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE_SLOT.getName());
                        int eventType = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE_EVENT_TYPE.getName());
                        int startTime = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE_START_TIME.getName());
                        int bitMask = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE_DAY_BITMASK.getName());
                        int eventValue = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE_EVENT_VALUE.getName());
                        int eventMode = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE_EVENT_MODE.getName());
                        VentilationProfile profileData = new VentilationProfile();
                        profileData.setProfileID(profileId);
                        profileData.setRowID(rowId);
                        profileData.setEventType(eventType);
                        profileData.setStartTime(startTime);
                        profileData.setDayBitMask(bitMask);
                        profileData.setEventValue(eventValue);
                        profileData.setEventMode(eventMode);
                        writeVentilationProfile(profileData);
                        break;

                    case COMMAND_RESET_TIMER:
                        // Must be staged as a Boolean; an Integer fails the cast.
                        boolean isFilterManager = (boolean) mUpdatedParams.get(Param.IS_FILTER_MANAGER.getName());
                        resetTimer(isFilterManager);
                        break;

                    case COMMAND_UPDATE_VALUE:
                        isFilterManager = (boolean) mUpdatedParams.get(Param.IS_FILTER_MANAGER.getName());
                        // Takes the same filter manager flag as COMMAND_RESET_TIMER, plus the new
                        // interval.
                        int interval = (int) mUpdatedParams.get(Param.INTERVAL_VALUE.getName());
                        setFilterMaintenanceInterval(isFilterManager, interval);
                        break;

                    case COMMAND_HARD_RESET:
                        // Hard reset and restore settings need no staged values.
                        sendHardResetRequest();
                        break;

                    case COMMAND_RESTORE_SETTINGS:
                        sendRestoreSettingsRequest();
                        break;

                    case COMMAND_WRITE_THRESHOLD:
                        int zoneId = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                        int thresholdValue = (int) mUpdatedParams.get(Param.THRESHOLD_VALUE.getName());
                        // The staged humidity flag is negated inside updateThresholdValue before
                        // it reaches the request.
                        boolean isHumidity = (boolean) mUpdatedParams.get(Param.IS_HUMIDITY_VALUE.getName());
                        updateThresholdValue(zoneId, isHumidity, thresholdValue);
                        break;
                        
                    case COMMAND_UPDATE_REPEATER_MODE:
                        deviceAddress = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                        // The repeater mode is staged as a Boolean and passed through unchanged.
                        boolean repeaterMode = (boolean) mUpdatedParams.get(Param.DEVICE_REPEATER_MODE.getName());
                        updateRepeaterMode(deviceAddress, repeaterMode);
                        break;
                }
            }
        });
    }

    public Observable<byte[]> readParam(final String param) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                // Read results and read errors reach this subscriber from the packet chain and
                // from mUpdateParamsOnError.
                mReadPackageContentSubscriber = subscriber;
                mCurrentCommand = param;
                // A cancel request is sent first. CancelDataRequestOnNext then waits
                // REQUEST_TIMEOUT and runs readCommand with the stored command key.
                cancelDataRequest();
            }
        });
    }

    /**
     * Same as readParam, but it skips the cancel request and its delay and issues the command at
     * once.
     */
    public Observable<byte[]> readParamWithoutCancelation(final String param) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                mReadPackageContentSubscriber = subscriber;
                mCurrentCommand = param;
                readCommand(param);
            }
        });
    }

    private void readCommand(String param) {
        // A fresh buffer for each read keeps bytes from an earlier or abandoned read out of the
        // result. Restarts after a null or zero-ack packet also land here, discarding the packets
        // received so far.
        mDeviceInfoArray = new byte[MAX_DEVICE_INFO_BUFFER_SIZE];
        // Makes the first packet read after the command request wait REQUEST_TIMEOUT.
        mIsFirstRequest = true;
        switch (param) {
            case COMMAND_READ_DEVICE_SETTINGS:
                // Reads take their arguments from mUpdatedParams as well. A successful read does
                // not clear the map, so staged values stay in place until a write result or a read
                // error clears them.
                int device = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                readDeviceSettings(device);
                break;

            case COMMAND_READ_DEVICE_VIEW_HEADER:
                readDeviceViewHeader();
                break;

            case COMMAND_READ_DEVICE_INFORMATION:
                // Device and zone rows are selected by Param.ROW_ID.
                int row = (int) mUpdatedParams.get(Param.ROW_ID.getName());
                readDeviceInformation(row);
                break;

            case COMMAND_READ_ZONE_VIEW_HEADER:
                readZoneViewHeader();
                break;

            case COMMAND_READ_ZONE_INFORMATION:
                row = (int) mUpdatedParams.get(Param.ROW_ID.getName());
                readZoneInformation(row);
                break;

            case COMMAND_GLOBAL_BANNER_INFO:
                readGlobalBannerInfo();
                break;

            case COMMAND_READ_SYSTEM_TIME:
                readSystemTime();
                break;

            case COMMAND_READ_SYSTEM_SETTINGS:
                readSystemSettings();
                break;

            case COMMAND_READ_VENTILATION_PROFILE:
                int ventilationProfile = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE.getName());
                // The profile and slot use the same keys as COMMAND_WRITE_VENTILATION_PROFILE.
                int ventilationProfileSot = (int) mUpdatedParams.get(Param.VENTILATION_PROFILE_SLOT.getName());
                readVentilationProfile(ventilationProfile, ventilationProfileSot);
                break;

            case COMMAND_REMAINING_TIME:
                // Must be staged as a Boolean, as for the filter write commands.
                boolean isFilterManager = (boolean) mUpdatedParams.get(Param.IS_FILTER_MANAGER.getName());
                readRemainingTime(isFilterManager);
                break;

            case COMMAND_READ_THRESHOLD:
                int zoneId = (int) mUpdatedParams.get(Param.ZONE_ID.getName());
                boolean isHumidity = (boolean) mUpdatedParams.get(Param.IS_HUMIDITY_VALUE.getName());
                readThresholdValue(zoneId, isHumidity);
                break;

            case COMMAND_READ_FW_STATUS:
                readStatusForFirmware();
                break;

            case COMMAND_READ_FW_UPLOADING_STATUS:
                // This command starts reading packets directly, without a request write first.
                readFirmwareUploadingStatus();
                break;

            case COMMAND_READ_MASTER_IMAGE_INFO:
                readMasterImageInfo();
                break;

            case COMMAND_READ_RSSI_INFO:
                // Selects the device by DEVICE_ADDRESS.
                int deviceAddress = (int) mUpdatedParams.get(Param.DEVICE_ADDRESS.getName());
                readDeviceRSSIInfo(deviceAddress);
                break;
        }
    }

    @Override
    public Observable<Void> updateParams() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // Emits one null and completes at once; it sends nothing and leaves mUpdatedParams
                // as it is.
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<Void> programParams() {
        return null;
    }

    @Override
    public Observable<String> readConfig(String param) {
        return null;
    }

    @Override
    public Observable<Void> writeConfig(String param, String value) {
        return null;
    }

    /**
     * Success handler for every updateParam write. It clears the staged values and then completes
     * the current update subscriber.
     */
    private final Action1<Void> mUpdateParamsOnSuccess = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            if (mUpdatedParams != null) {
                mUpdatedParams.clear();
            }

            if (mUpdateSubscriber != null) {
                mUpdateSubscriber.onNext(null);
                mUpdateSubscriber.onCompleted();
            }
        }
    };

    /**
     * Error handler for the read chain: the command request, packet reads, acknowledgements and
     * cancel requests. It forwards the error to the read subscriber and also clears any values
     * staged for writes.
     */
    private final Action1<Throwable> mUpdateParamsOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (mUpdatedParams != null) {
                mUpdatedParams.clear();
            }
            if (mReadPackageContentSubscriber != null) {
                mReadPackageContentSubscriber.onError(throwable);
            }
        }
    };

    /**
     * Error handler for updateParam writes. Staged values are cleared on failure too, so a retry
     * must stage them again.
     */
    private final Action1<Throwable> mUpdateWriteOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (mUpdatedParams != null) {
                mUpdatedParams.clear();
            }
            if (mUpdateSubscriber != null) {
                mUpdateSubscriber.onError(throwable);
            }
        }
    };

    /**
     * Forwards firmware errors. mSendingIteration keeps its count, so a later header or body
     * transfer starts counting from that leftover value.
     */
    private final Action1<Throwable> mFWUpdateOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (mFWUpdateSubscriber != null) {
                mFWUpdateSubscriber.onError(throwable);
            }
        }
    };

    /**
     * Blocks whichever thread delivers the calling callback for REQUEST_TIMEOUT milliseconds.
     */
    private void requestDelay() {
        try {
            Thread.sleep(REQUEST_TIMEOUT);
        } catch (Exception e) {
        }
    }

    /**
     * Used by readParam at the start of a read and by ReadDeviceInfoPacketForRowOnNext to restart
     * one. In both cases the command in mCurrentCommand is then reissued.
     */
    private void cancelDataRequest() {
        ZirconiaCancelDataRequestWrite pinRequest = new ZirconiaCancelDataRequestWrite();
        mService.request(pinRequest).subscribe(new CancelDataRequestOnNext(), mUpdateParamsOnError);
    }

    /**
     * Handles a successful cancel request by reissuing the current read command.
     */
    class CancelDataRequestOnNext implements Action1<Void> {
        @Override
        public void call(Void aVoid) {
            // Waits before the command is sent again.
            requestDelay();
            readCommand(mCurrentCommand);
        }
    }

    private void readDeviceSettings(int device) {
        // Every read that starts with a request write subscribes WriteDeviceInfoRowOnNext, which
        // then begins pulling packets.
        ZirconiaDeviceSettingsRequestWrite request = new ZirconiaDeviceSettingsRequestWrite(device);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readDeviceViewHeader() {
        // Header reads pass 0 to their request; zone header reads do the same.
        ZirconiaDeviceViewHeaderRequestWrite request = new ZirconiaDeviceViewHeaderRequestWrite(0);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readDeviceInformation(int deviceId) {
        // The row to read is passed as the second argument, after 0.
        ZirconiaDeviceRowWrite request = new ZirconiaDeviceRowWrite(0, deviceId);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readZoneViewHeader() {
        ZirconiaZoneViewHeaderRequestWrite request = new ZirconiaZoneViewHeaderRequestWrite(0);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readZoneInformation(int zoneId) {
        ZirconiaZoneRowWrite request = new ZirconiaZoneRowWrite(0, zoneId);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readGlobalBannerInfo() {
        mIsFirstRequest = true;
        // Reads zone row 0 through the same request type as readZoneInformation.
        ZirconiaZoneRowWrite request = new ZirconiaZoneRowWrite(0, 0);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readSystemTime() {
        // Sends a time sync request and then collects its packets like any other read.
        ZirconiaRequestTimeSyncWrite request = new ZirconiaRequestTimeSyncWrite();
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readSystemSettings() {
        ZirconiaSystemSettingsRequestWrite request = new ZirconiaSystemSettingsRequestWrite();
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readVentilationProfile(int ventilationProfile, int ventilationProfileSlot) {
        ZirconiaVentilationProfileSlotWrite request = new ZirconiaVentilationProfileSlotWrite(ventilationProfile, ventilationProfileSlot);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readThresholdValue(int zoneId, boolean isHumidity) {
        // The request receives the negation of isHumidity, as updateThresholdValue does.
        ZirconiaRequestZoneThresholdWrite request = new ZirconiaRequestZoneThresholdWrite(zoneId, !isHumidity);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readRemainingTime(boolean isFilterManager) {
        // The flag is passed to the request unchanged.
        ZirconiaRequestRemainingTimeWrite request = new ZirconiaRequestRemainingTimeWrite(isFilterManager);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void sendCancelCommand(int zoneId) {
        ZirconiaRequestCancelWrite request = new ZirconiaRequestCancelWrite(zoneId);
        // Every write method subscribes the same pair: success completes mUpdateSubscriber and
        // clears staged values, and failure passes the error on.
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateBoostStatus(int zoneId) {
        ZirconiaRequestBoostWrite request = new ZirconiaRequestBoostWrite(zoneId);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updatePauseStatus(int zoneId) {
        ZirconiaRequestPauseWrite request = new ZirconiaRequestPauseWrite(zoneId);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateVentilationProfile(int zoneId, int ventilationProfile) {
        ZirconiaVentilationProfileWrite request = new ZirconiaVentilationProfileWrite(zoneId, ventilationProfile);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateDeviceZone(int deviceAddress, int deviceNewZone) {
        ZirconiaDeviceZoneWrite request = new ZirconiaDeviceZoneWrite(deviceAddress, deviceNewZone);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateDevicePolarity(int deviceAddress, int devicePolarity) {
        ZirconiaDevicePolarityWrite request = new ZirconiaDevicePolarityWrite(deviceAddress, devicePolarity);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateVentilationMode(int ventilationMode, int ventilationFanSpeed, int ventilationTime, int zoneId) {
        ZirconiaRequestVentilationModeWrite request = new ZirconiaRequestVentilationModeWrite(ventilationMode, ventilationFanSpeed, ventilationTime, zoneId);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void changeZoneName(int zoneId, String zoneName) {
        ZirconiaRequestZoneNameWrite request = new ZirconiaRequestZoneNameWrite(zoneId, zoneName);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void setGlobalBoost(int hours) {
        ZirconiaRequestGlobalBoostWrite request = new ZirconiaRequestGlobalBoostWrite(hours);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void setGlobalPause(int hours) {
        ZirconiaRequestGlobalPauseWrite request = new ZirconiaRequestGlobalPauseWrite(hours);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void setGlobalCancel() {
        ZirconiaRequestGlobalCancelWrite request = new ZirconiaRequestGlobalCancelWrite();
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void setGlobalShutdown() {
        ZirconiaRequestGlobalShutdownWrite request = new ZirconiaRequestGlobalShutdownWrite();
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    /**
     * Example: deviceAddress 5 becomes 0x00050000 plus 0xFFFF, which is 0x0005FFFF. deviceAddress
     * 200 becomes byte -56, shifted to 0xFFC80000, giving 0xFFC8FFFF. Bits above the low byte of
     * the input are discarded.
     */
    private void deleteDevice(int deviceAddress) {
        // Signed low byte of the address in the upper half, 0xFFFF in the lower half
        int shiftedAddress = ((byte) deviceAddress) << 16;
        int mod = 0x0000ffff;
        // The shifted value has zero low 16 bits, so this addition never carries and gives the
        // same result as a bitwise OR.
        int newAddress = shiftedAddress + mod;
        ZirconiaDeleteDeviceWrite request = new ZirconiaDeleteDeviceWrite(newAddress);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void searchDevice(int deviceAddress, int searchStatus, int isMasterDevice) {
        // Only 1 maps to true; 0, 2 or any other value map to false.
        boolean finalSearchStatus = searchStatus == 1;
        // The mapping is the reverse of searchStatus: 0 maps to true and any other value to false.
        boolean finalIsMasterDevice = isMasterDevice == 0;
        ZirconiaRequestSearchDeviceWrite request = new ZirconiaRequestSearchDeviceWrite(deviceAddress, finalSearchStatus, finalIsMasterDevice);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void changeDeviceName(int deviceAddress, String deviceName) {
        // The request takes the name first and the address second, the reverse of this method's
        // parameters.
        ZirconiaRequestDeviceNameWrite request = new ZirconiaRequestDeviceNameWrite(deviceName, deviceAddress);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateFanDescription(String fanDescription) {
        // The description is written to a location given by two fixed identifier strings, not to a
        // location taken from Param.
        ZirconiaRequestStringWrite request = new ZirconiaRequestStringWrite("e6834e4b-7b3a-48e6-91e4-f1d005f564d3",
                "b85fa07a-9382-4838-871c-81d045dcc2ff", fanDescription);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateSystemSettings(int systemSettingsValue, int systemSettingsID) {
        ZirconiaRequestSystemSettingsWrite request = new ZirconiaRequestSystemSettingsWrite(systemSettingsValue, systemSettingsID);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateTimeSync(int systemTime) {
        // The staged int is passed to the request as it is.
        ZirconiaRequestTimeUpdateWrite request = new ZirconiaRequestTimeUpdateWrite(systemTime);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void writeVentilationProfile(VentilationProfile profileData) {
        // The whole profile row is written in one request.
        ZirconiaVentilationProfileDataWrite request = new ZirconiaVentilationProfileDataWrite(profileData);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void resetTimer(boolean isFilterManager) {
        ZirconiaRequestResetTimerWrite request = new ZirconiaRequestResetTimerWrite(isFilterManager);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void setFilterMaintenanceInterval(boolean isFilterManager, int filterMaintenanceInterval) {
        // The filter manager flag is passed unchanged, together with the interval.
        ZirconiaRequestFilterMaintenanceIntervalWrite request = new ZirconiaRequestFilterMaintenanceIntervalWrite(isFilterManager, filterMaintenanceInterval);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void sendHardResetRequest() {
        ZirconiaRequestHardResetWrite request = new ZirconiaRequestHardResetWrite();
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void sendRestoreSettingsRequest() {
        ZirconiaRequestRestoreSettingsWrite request = new ZirconiaRequestRestoreSettingsWrite();
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    private void updateThresholdValue(int zoneId, boolean isHumidity, int thresholdValue) {
        // As with readThresholdValue, the request receives !isHumidity, together with the
        // threshold value.
        ZirconiaRequestThresholdValueWrite request = new ZirconiaRequestThresholdValueWrite(zoneId, !isHumidity, thresholdValue);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }
    
    private void updateRepeaterMode(int deviceAddress, boolean repeaterMode) {
        // The Boolean flag is passed through to the request.
        ZirconiaDeviceRepeaterModeWrite request = new ZirconiaDeviceRepeaterModeWrite(deviceAddress, repeaterMode);
        mService.request(request).subscribe(mUpdateParamsOnSuccess, mUpdateWriteOnError);
    }

    public Observable<Void> sendHeader(byte[] headerContent) {
        // Completes only after HEADER_FRAGMENT_PACKET_COUNT success callbacks. Errors reach this
        // subscriber through mFWUpdateOnError.
        return Observable.create(subscriber -> {
            // Shares the field with sendBody and applyUpdate, so these must run one at a time; an
            // overlapping subscription takes over the earlier one's completion.
            mFWUpdateSubscriber = subscriber;
            ZirconiaFWHeaderRequestWrite request = new ZirconiaFWHeaderRequestWrite(headerContent);
            // Each success callback from this request increments mSendingIteration in
            // mUpdateFWHeaderOnSuccess.
            mService.request(request).subscribe(mUpdateFWHeaderOnSuccess, mFWUpdateOnError);
        });
    }

    private void readStatusForFirmware() {
        // Sends the firmware status request with false and then reads the reply packets like any
        // other read.
        ZirconiaFWUpdateStatusRequestWrite request = new ZirconiaFWUpdateStatusRequestWrite(false);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readFirmwareUploadingStatus() {
        ZirconiaDeviceViewPacketForRowRead request = new ZirconiaDeviceViewPacketForRowRead();
        // Skips the request write and the first-packet delay and goes straight to packet reading.
        mService.request(request).subscribe(new ReadDeviceInfoPacketForRowOnNext(), mUpdateParamsOnError);
    }

    private void readMasterImageInfo() {
        ZirconiaMasterImageInfoRequestWrite request = new ZirconiaMasterImageInfoRequestWrite();
        // The reply arrives as packets through the same read chain.
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }

    private void readDeviceRSSIInfo(int deviceAddress) {
        // The device is chosen by the given address, which comes from staged DEVICE_ADDRESS.
        ZirconiaGetDeviceRSSIRequestWrite request = new ZirconiaGetDeviceRSSIRequestWrite(deviceAddress);
        mService.request(request).subscribe(new WriteDeviceInfoRowOnNext(), mUpdateParamsOnError);
    }


    public Observable<Void> sendBody(byte[] bodyContent) {
        return Observable.create(subscriber -> {
            mFWUpdateSubscriber = subscriber;
            // The target is the body length divided by 20, with integer division. For example,
            // 1000 bytes gives 50 and 1010 bytes also gives 50.
            mBodyPacketFragments = bodyContent.length / 20;
            // The body goes to the service's connection directly, not through mService.request.
            // Each success callback counts toward mBodyPacketFragments.
            mService.getConnection().writeFWBodyRequest(true, bodyContent).subscribe(mUpdateFWBodyOnSuccess, mFWUpdateOnError);
        });
    }

    public Observable<Void> applyUpdate() {
        return Observable.create(subscriber -> {
            mFWUpdateSubscriber = subscriber;
            ZirconiaFWApplyRequestWrite request = new ZirconiaFWApplyRequestWrite();
            // The first success from the apply request completes the firmware subscriber.
            mService.request(request).subscribe(new ApplySendOnNext(), mFWUpdateOnError);
        });
    }

    /**
     * Completes the firmware subscriber once. A missing subscriber is skipped.
     */
    class ApplySendOnNext implements Action1<Void> {
        @Override
        public void call(Void aVoid) {
            if (mFWUpdateSubscriber != null) {
                mFWUpdateSubscriber.onNext(null);
                mFWUpdateSubscriber.onCompleted();
            }
        }
    }

    /**
     * Runs after a read command's request write succeeds and starts the packet loop. The delay
     * applies only to the first packet of each command, because the flag is cleared here.
     */
    class WriteDeviceInfoRowOnNext implements Action1<Void> {
        @Override
        public void call(Void aVoid) {
            if (mIsFirstRequest) {
                mIsFirstRequest = false;
                requestDelay();
            }

            ZirconiaDeviceViewPacketForRowRead request = new ZirconiaDeviceViewPacketForRowRead();
            // Each packet response goes to ReadDeviceInfoPacketForRowOnNext, which acknowledges it
            // and asks for the next one.
            mService.request(request).subscribe(new ReadDeviceInfoPacketForRowOnNext(), mUpdateParamsOnError);
        }
    }

    /**
     * Handles one packet. getAck is taken as the packet's 1-based number and getAckB as the total
     * packet count. The packet is copied into the buffer and acknowledged; the chain either reads
     * the next packet or finishes.
     */
    class ReadDeviceInfoPacketForRowOnNext implements Action1<ZirconiaResponse> {
        @Override
        public void call(ZirconiaResponse response) {
            if (response == null) {
                // A null response restarts the whole read with a cancel request, a delay and a
                // fresh buffer.
                cancelDataRequest();
                return;
            }
            int ack = response.getAck();
            int packetAbsoluteCount = response.getAckB();

            // A packet number of 0 restarts the read the same way a null response does.
            if (ack == 0) {
                cancelDataRequest();
                return;
            }
            byte[] buffer = response.getBuffer();
            int length = buffer.length;
            // The offset assumes that every earlier packet had this packet's length. Example: a
            // 20-byte packet with ack 3 lands at bytes 40 to 59. Computing in long avoids int
            // overflow for large ack values.
            long offset = (long) (ack - 1) * length;

            // Rejects negative packet numbers and packets that would end past byte 256. With
            // 20-byte packets, ack 12 ends at byte 240 and fits, while ack 13 would end at 260 and
            // goes to the read error handler.
            if (ack < 1 || offset < 0 || offset + length > mDeviceInfoArray.length) {
                mUpdateParamsOnError.call(new IndexOutOfBoundsException("Packet " + ack + " does not fit the device info buffer"));
                return;
            }

            System.arraycopy(buffer, 0, mDeviceInfoArray, (int) offset, length);

            ZirconiaAcknowledgementRequestWrite request = new ZirconiaAcknowledgementRequestWrite(ack);
            // When the packet number equals the total count, the acknowledgement ends the read.
            // Otherwise it triggers the next packet read. If the count is never matched, the loop
            // keeps reading.
            if (ack == packetAbsoluteCount) {
                mService.request(request).subscribe(new WriteDeviceAcknowledgmentOnCompleted(), mUpdateParamsOnError);
            } else {
                mService.request(request).subscribe(new WriteDeviceAcknowledgmentOnNext(), mUpdateParamsOnError);
            }
        }
    }

    class WriteDeviceAcknowledgmentOnCompleted implements Action1<Void>{
        @Override
        public void call(Void aVoid) {
            // DataConversion turns the full 256-byte buffer into the result content.
            byte[] content = DataConversion.getDeviceInfo(mDeviceInfoArray);

            // ByteBuffer.put throws BufferOverflowException when the content is longer than 256
            // bytes. Shorter content is followed by zeros, because the emitted array is always
            // exactly 256 bytes.
            ByteBuffer bb = ByteBuffer.allocate(MAX_DEVICE_INFO_BUFFER_SIZE);
            bb.put(content);

            // The read subscriber gets a single result and then completion.
            mReadPackageContentSubscriber.onNext(bb.array());
            mReadPackageContentSubscriber.onCompleted();
        }
    }

    class WriteDeviceAcknowledgmentOnNext implements Action1<Void>{
        @Override
        public void call(Void aVoid) {
            // Requests the next packet. Its response comes back to
            // ReadDeviceInfoPacketForRowOnNext, which continues the loop.
            ZirconiaDeviceViewPacketForRowRead request = new ZirconiaDeviceViewPacketForRowRead();
            mService.request(request).subscribe(new ReadDeviceInfoPacketForRowOnNext(), mUpdateParamsOnError);
        }
    }

    /**
     * Counts header success callbacks. The subscriber completes when the
     * HEADER_FRAGMENT_PACKET_COUNT-th callback arrives, and the counter then goes back to 0 for
     * the next transfer.
     */
    private final Action1<Void> mUpdateFWHeaderOnSuccess = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            if (mFWUpdateSubscriber != null){
                mSendingIteration++;

                if(mSendingIteration == HEADER_FRAGMENT_PACKET_COUNT){
                    mSendingIteration = 0;
                    mFWUpdateSubscriber.onNext(null);
                    mFWUpdateSubscriber.onCompleted();
                }
            }
        }
    };

    private final Action1<Void> mUpdateFWBodyOnSuccess = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            // Callbacks that arrive with no firmware subscriber are not counted.
            if (mFWUpdateSubscriber != null){
                mSendingIteration++;

                // The count is incremented before the comparison, so completion happens on the
                // callback that brings the count to mBodyPacketFragments.
                if(mSendingIteration == mBodyPacketFragments){
                    mSendingIteration = 0;
                    mFWUpdateSubscriber.onNext(null);
                    mFWUpdateSubscriber.onCompleted();
                }
            }
        }
    };

    /**
     * Handles failures of both the link and the PIN write. It clears the connected flag, calls
     * disconnect, and fails the connect subscriber.
     */
    private final Action1<Throwable> mConnectOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            mIsConnected = false;
            if (mService != null) {
                disconnect();
            }
            mConnectSubscriber.onError(throwable);
        }
    };

    private Action1<Void> mConnectOnNext = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            // Writes mPinCode to the service and characteristic identifiers defined by
            // SkyDevice.Param.PIN_CODE.
            final CalimaRequestIntegerWrite clockRequest =
                    new CalimaRequestIntegerWrite(SkyDevice.Param.PIN_CODE.getServiceUuid(),
                            SkyDevice.Param.PIN_CODE.getCharacteristicUuid(), mPinCode, 20);
            // The connect subscriber completes only after this write responds; a failure goes to
            // mConnectOnError.
            mService.request(clockRequest).subscribe(mClockWriteOnNext, mConnectOnError);
        }
    };

    private Action1<CalimaResponseWrite> mClockWriteOnNext = new Action1<CalimaResponseWrite>() {
        @Override
        public void call(CalimaResponseWrite response) {
            // The content of the write response is not inspected; any response completes the
            // connection.
            mConnectSubscriber.onNext(null);
            mConnectSubscriber.onCompleted();
        }
    };

    /**
     * The strings are the keys of mParams and mUpdatedParams, so callers stage values with
     * getName() rather than the constant's name. For example, IS_FILTER_MANAGER uses
     * "filter_manager". Several share their string with a command key, such as VENTILATION_MODE
     * and COMMAND_UPDATE_VENTILATION_MODE, which both use "ventilation_mode".
     */
    public enum Param {
        ROW_ID ("row_id"),
        VENTILATION_PROFILE ("ventilation_profile"),
        READ_VENTILATION_PROFILE (COMMAND_READ_VENTILATION_PROFILE),
        WRITE_VENTILATION_PROFILE (COMMAND_WRITE_VENTILATION_PROFILE),
        VENTILATION_PROFILE_SLOT ("ventilation_profile_slot"),
        VENTILATION_PROFILE_EVENT_TYPE ("ventilation_profile_event_type"),
        VENTILATION_PROFILE_START_TIME ("ventilation_profile_start_time"),
        VENTILATION_PROFILE_DAY_BITMASK ("ventilation_profile_day_bitmask"),
        VENTILATION_PROFILE_EVENT_VALUE ("ventilation_profile_event_value"),
        VENTILATION_PROFILE_EVENT_MODE ("ventilation_profile_event_mode"),
        ZONE_ID ("zone_id"),
        ZONE_NAME ("zone_name"),
        CANCEL_ACTIVE (COMMAND_CANCEL_ACTIVE),
        BOOST_ACTIVE (COMMAND_BOOST_ACTIVE),
        BOOST_FAN_SPEED ("boost_fan_speed"),
        BOOST_TIME_REMAINING ("boost_time_remaining"),
        PAUSE_ACTIVE (COMMAND_PAUSE_ACTIVE),
        PAUSE_FAN_SPEED ("pause_fan_speed"),
        PAUSE_TIME_REMAINING ("pause_time_remaining"),
        DEVICE_VIEW_HEADER (COMMAND_READ_DEVICE_VIEW_HEADER),
        NEXT_DEVICE_INFORMATION ("next_device_information"),
        ZONE_VIEW_HEADER (COMMAND_READ_ZONE_VIEW_HEADER),
        ZONE_VIEW_INFORMATION ("zone_view_information"),
        NEXT_ZONE_INFORMATION ("next_zone_information"),
        VENTILATION_MODE (COMMAND_UPDATE_VENTILATION_MODE),
        VENTILATION_FAN_SPEED ("ventilation_fan_speed"),
        VENTILATION_TIME ("ventilation_time"),
        GLOBAL_BOOST (COMMAND_GLOBAL_BOOST),
        GLOBAL_PAUSE (COMMAND_GLOBAL_PAUSE),
        GLOBAL_CANCEL (COMMAND_GLOBAL_CANCEL),
        GLOBAL_SHUTDOWN (COMMAND_GLOBAL_SHUTDOWN),
        DEVICE_ZONE (COMMAND_UPDATE_DEVICE_ZONE),
        DEVICE_ADDRESS ("device_address"),
        DEVICE_POLARITY (COMMAND_UPDATE_DEVICE_POLARITY),
        DEVICE_NEW_ZONE ("device_new_zone"),
        DEVICE_NAME (COMMAND_CHANGE_DEVICE_NAME),
        DELETE_DEVICE (COMMAND_DELETE_DEVICE),
        SEARCH_DEVICE (COMMAND_SEARCH_DEVICE),
        SEARCH_STATUS ("search_status"),
        IS_MASTER_DEVICE ("master_device"),
        GLOBAL_BANNER_INFO (COMMAND_GLOBAL_BANNER_INFO),
        FAN_DESCRIPTION (COMMAND_UPDATE_FAN_DESCRIPTION),
        SYSTEM_TIME ("time_sync"),
        CANCEL_DATA ("cancel_data"),
        SYSTEM_SETTINGS ("system_settings"),
        SETTING_VALUE ("setting_value"),
        SETTING_ID ("setting_id"),
        REMAINING_TIME (COMMAND_REMAINING_TIME),
        IS_FILTER_MANAGER ("filter_manager"),
        RESET_TIMER (COMMAND_RESET_TIMER),
        UPDATE_VALUE (COMMAND_UPDATE_VALUE),
        INTERVAL_VALUE ("interval_value"),
        HOURS ("hours"),
        HARD_RESET (COMMAND_HARD_RESET),
        RESTORE_SETTINGS (COMMAND_RESTORE_SETTINGS),
        IS_HUMIDITY_VALUE ("is_humidity_device"),
        THRESHOLD_VALUE ("threshold_value"),
        DEVICE_REPEATER_MODE ("repeater_mode");


        /**
         * The key under which this parameter is seeded, staged and looked up.
         */
        private String name;

        Param(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}

/*
 * Wraps a Bluetooth LE fan behind the BaseDevice interface. Each device setting is a Param
 * constant tied to a service UUID and a characteristic UUID, and its last known value is cached in
 * a map keyed by the Param name. Connecting runs a chain of callbacks: open the link, write the
 * PIN, set the device clock from the phone, then complete the caller's Observable. Reads send one
 * request per characteristic and count the answers until a target is reached. Writes are staged
 * with setParam and sent by programParams as one request per characteristic, and they are merged
 * into the cache only after that request emits.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.request.BaseRequest;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestBasicVentilationRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestBasicVentilationWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestBleAddRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestBoostRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestBoostWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestClockRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestClockWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestIntegerRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestIntegerWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestLevelOfFanSpeedRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestLevelOfFanSpeedWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestNightModeRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestNightModeWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestSensitivityRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestSensitivityWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestSensorDataRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestStringRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestStringWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestTemperatureHeatDistributorRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestTemperatureHeatDistributorWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestTimeFunctionsRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestTimeFunctionsWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseBasicVentilation;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseBleAdd;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseBoost;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseClock;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseLevelOfFanSpeed;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseNightMode;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseSensitivity;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseSensorData;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseTemperatureHeatDistributor;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseTimeFunctions;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseWrite;
import com.selvitia.wrapper.acdeviceconnection.service.CalimaService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Holds two maps: the cache of values read from or programmed to the device, and the staged
 * changes not yet written. The subscribers and counters for connect and refresh are single fields.
 * A new subscription to connect, updateParam or updateParams therefore replaces the earlier one,
 * and only the latest subscriber is told about completion or failure.
 */
public class CalimaDevice extends BaseDevice {

    public static final String TYPE = "10";
    private static final String TAG = "CalimaDevice";
    private static final int TIMEOUT_SECONDS = 25;

    /**
     * Cache of last known values keyed by Param name. The constructor seeds it, and every later
     * put uses a Param name, so its key set is exactly the Param names and setParam uses it as the
     * list of accepted names. ConcurrentHashMap rejects null values, so a read that delivers null
     * throws NullPointerException when it is stored here.
     */
    private Map<String, Object> mParams = new ConcurrentHashMap<>();
    /**
     * Changes staged by setParam and not yet confirmed by a successful programParams. Staging the
     * same name again overwrites the earlier value. Entries leave this map only through
     * discardParams, or one by one after their write has emitted.
     */
    private Map<String, Object> mUpdatedParams = new ConcurrentHashMap<>();
    /**
     * Sent as the first request after the link opens, in the integer write that mConnectOnNext
     * builds for the PIN_CODE characteristic.
     */
    private int mPinCode;
    /**
     * Receives the result of the current refresh. updateParam and updateParams set it,
     * addNumberOfParamsUpdated completes it, and mUpdateParamsOnError fails it.
     */
    private Subscriber<? super Void> mUpdateParamsSubscriber;
    /**
     * Read callbacks counted so far in the current refresh. Each subscription to updateParam or
     * updateParams resets it to zero.
     */
    private int mNumberOfParamsUpdated;
    /**
     * Number of callbacks that ends the refresh: 1 for updateParam and 23 for updateParams. A
     * grouped read counts once, however many cache entries it fills.
     */
    private int mNumberOfParamsToUpdate;
    /**
     * Subscriber of the pending connect. mClockWriteOnNext completes it and mConnectOnError fails
     * it.
     */
    private Subscriber<? super Void> mConnectSubscriber;

    /**
     * Creates a new CalimaService from the context and address and hands it to the base class as
     * mService. Every Param, including PIN_CODE and RESET, is seeded with Integer 0. Before the
     * first read, getParam therefore returns 0 for any Param name, not "", and getParam(name,
     * String.class) on a seeded entry throws ClassCastException.
     */
    public CalimaDevice(Context context, String scanId, String mAddress, int pinCode) {
        super(scanId, new CalimaService(context, mAddress));
        mPinCode = pinCode;
        Param[] params = Param.values();
        for (Param param : params) {
            mParams.put(param.getName(), 0);
        }
    }

    /**
     * Nothing runs until the returned Observable is subscribed. Each subscription stores its
     * subscriber and starts the chain. Service connect leads to mConnectOnNext, which writes the
     * PIN. Its answer leads to mPinWriteOnNext, which writes the clock. That answer leads to
     * mClockWriteOnNext, which emits one null and completes. A failure at any step goes to
     * mConnectOnError.
     */
    @Override
    public Observable<Void> connect() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                mConnectSubscriber = subscriber;
                // The flag turns true before the link is up. It returns to false only through
                // mConnectOnError or disconnect.
                mIsConnected = true;
                // The Subscription returned here is dropped and never linked to the caller's
                // subscriber. Unsubscribing from the Observable that connect returns therefore
                // does not stop the chain already started.
                mService.connect()
                        .subscribe(mConnectOnNext, mConnectOnError);
            }
        });
    }

    @Override
    public Observable<Void> connectionState() {
        // Passes the service's connection-state stream through unchanged; this class adds nothing
        // to it.
        return mService.connectionState();
    }

    @Override
    public Observable<Void> disconnect() {
        // The flag is cleared when disconnect is called, not when the returned Observable is
        // subscribed or finishes.
        mIsConnected = false;
        return mService.disconnect();
    }

    /**
     * Returns the cached value, or "" for a name outside the cache, such as
     * LocalParam.SELECTED_UNIT. Values staged with setParam are not visible here until
     * programParams has written them and merged them into the cache.
     */
    @Override
    public Object getParam(String param) {
        if (mParams.containsKey(param) && mParams.get(param) != null) {
            return mParams.get(param);
        } else {
            return "";
        }
    }

    /**
     * Class.cast needs the stored boxed type to match exactly. An Integer seed asked for as
     * Short.class throws ClassCastException, with no numeric conversion. An unknown name gives
     * null here, where the one-argument version gives "".
     */
    @Override
    public <T> T getParam(String param, Class<T> type) {
        if (mParams.containsKey(param) && mParams.get(param) != null) {
            return type.cast(mParams.get(param));
        } else {
            return null;
        }
    }

    /**
     * Stages a change only for names already in the cache, that is, Param names; any other name is
     * dropped without notice. The value is not checked here. programParams later casts it to the
     * width its request needs, so a wrong boxed type fails only when programming. A null value
     * throws NullPointerException from ConcurrentHashMap.
     */
    @Override
    public void setParam(String param, Object value) {
        if (mParams.containsKey(param)) {
            mUpdatedParams.put(param, value);
        }
    }

    @Override
    public Observable<Void> updateParam(final String param) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // Params that share a characteristic trigger one combined read, which refreshes
                // all of its fields, not only the one asked for. A name matched by no branch
                // below, such as PIN_CODE or RESET, starts no read, so this
                // Observable neither emits nor completes.
                mUpdateParamsSubscriber = subscriber;
                mNumberOfParamsUpdated = 0;
                // A target of one means the first callback that reaches addNumberOfParamsUpdated
                // completes the returned Observable. For grouped branches that callback arrives
                // after every field of the group has been stored.
                mNumberOfParamsToUpdate = 1;
                if (param.equals(Param.DEVICE_NAME.getName())) {
                    updateDeviceName();
                } else if (param.equals(Param.APPEARANCE.getName())) {
                    updateAppearance();
                } else if (param.equals(Param.MANUFACTURER_NAME.getName())) {
                    updateManufacturerName();
                } else if (param.equals(Param.MODEL_NUMBER.getName())) {
                    updateModelNumber();
                } else if (param.equals(Param.SERIAL_NUMBER.getName())) {
                    updateSerialNumber();
                } else if (param.equals(Param.HARDWARE_REVISION.getName())) {
                    updateHardwareRevision();
                } else if (param.equals(Param.FIRMWARE_REVISION.getName())) {
                    updateFirmwareRevision();
                } else if (param.equals(Param.SOFTWARE_REVISION.getName())) {
                    updateSoftwareRevision();
                } else if (param.equals(Param.FAN_DESCRIPTION.getName())) {
                    updateFanDescription();
                } else if (param.equals(Param.STATUS.getName())) {
                    updateStatus();
                } else if (param.equals(Param.SENSOR_DATA_HUMIDITY_LEVEL.getName()) ||
                        param.equals(Param.SENSOR_DATA_TEMPERATURE.getName()) ||
                        param.equals(Param.SENSOR_DATA_LIGHT_LEVEL.getName()) ||
                        param.equals(Param.SENSOR_DATA_FAN_SPEED.getName()) ||
                        param.equals(Param.SENSOR_DATA_CURRENT_TRIGGER.getName()) ||
                        param.equals(Param.SENSOR_DATA_TBD.getName())) {
                    // Any of the six sensor names leads to the same sensor data request. Asking
                    // for the temperature alone still refreshes the humidity, light level, fan
                    // speed, trigger and tbd entries.
                    updateSensorData();
                } else if (param.equals(Param.FACTORY_SETTINGS_CHANGED.getName())) {
                    updateFactorySettingsChanged();
                } else if (param.equals(Param.MODE.getName())) {
                    updateMode();
                } else if (param.equals(Param.FAN_SPEED_HIGH.getName()) ||
                        param.equals(Param.FAN_SPEED_MEDIUM.getName()) ||
                        param.equals(Param.FAN_SPEED_LOW.getName())) {
                    updateLevelOfFanSpeed();
                } else if (param.equals(Param.SENSITIVITY_HUMIDITY_ACTIVE.getName()) ||
                        param.equals(Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName()) ||
                        param.equals(Param.SENSITIVITY_PRESENCE_ACTIVE.getName()) ||
                        param.equals(Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName())) {
                    updateSensitivity();
                } else if (param.equals(Param.TIME_FUNCTIONS_DELAYED_START.getName()) ||
                        param.equals(Param.TIME_FUNCTIONS_RUNNING_TIME.getName())) {
                    updateTimeFunctions();
                } else if (param.equals(Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT.getName()) ||
                        param.equals(Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW.getName()) ||
                        param.equals(Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE.getName())) {
                    updateTemperatureHeatDistributor();
                } else if (param.equals(Param.BOOST_ACTIVE.getName()) ||
                        param.equals(Param.BOOST_FAN_SPEED.getName()) ||
                        param.equals(Param.BOOST_TIME_REMAINING.getName())) {
                    updateBoost();
                } else if (param.equals(Param.LED.getName())) {
                    updateLed();
                } else if (param.equals(Param.AUTOMATIC_CYCLES.getName())) {
                    updateAutomaticCycles();
                } else if (param.equals(Param.CLOCK_WEEKDAY.getName()) ||
                        param.equals(Param.CLOCK_HOUR.getName()) ||
                        param.equals(Param.CLOCK_MINUTE.getName()) ||
                        param.equals(Param.CLOCK_SECOND.getName())) {
                    updateClock();
                } else if (param.equals(Param.NIGHT_MODE_ACTIVE.getName()) ||
                        param.equals(Param.NIGHT_MODE_START_HOUR.getName()) ||
                        param.equals(Param.NIGHT_MODE_START_MINUTE.getName()) ||
                        param.equals(Param.NIGHT_MODE_END_HOUR.getName()) ||
                        param.equals(Param.NIGHT_MODE_END_MINUTE.getName())) {
                    updateNightMode();
                } else if (param.equals(Param.BASIC_VENTILATION_WEEKDAYS.getName()) ||
                        param.equals(Param.BASIC_VENTILATION_WEEKENDS.getName())) {
                    updateBasicVentilation();
                } else if (param.equals(Param.BLE_ADDRESS.getName())) {
                    // BLE_ADDRESS is read only on this path. updateParams does not include it, so
                    // a full refresh leaves it at its seed or its last value.
                    updateBleAdd();
                }
            }
        });
    }

    /**
     * Refreshes every readable characteristic except the BLE address. Each of the 23 calls below
     * starts one request whose single callback counts once, so the returned Observable emits null
     * and completes when the last answer arrives, in whatever order they come.
     */
    @Override
    public Observable<Void> updateParams() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                mUpdateParamsSubscriber = subscriber;
                mNumberOfParamsUpdated = 0;
                // Must equal the number of update calls that follow. If one is added or removed
                // without changing this number, completion comes one callback early, or the count
                // never reaches the target.
                mNumberOfParamsToUpdate = 23;
                // The reads are issued back to back without waiting for earlier answers. Each
                // failure goes to the same subscriber through mUpdateParamsOnError, and the other
                // reads still run and keep filling the cache.
                updateDeviceName();
                updateAppearance();
                updateManufacturerName();
                updateModelNumber();
                updateSerialNumber();
                updateHardwareRevision();
                updateFirmwareRevision();
                updateSoftwareRevision();
                updateStatus();
                updateSensorData();
                updateFanDescription();
                updateFactorySettingsChanged();
                updateMode();
                updateLevelOfFanSpeed();
                updateSensitivity();
                updateTimeFunctions();
                updateTemperatureHeatDistributor();
                updateBoost();
                updateLed();
                updateAutomaticCycles();
                updateClock();
                updateNightMode();
                updateBasicVentilation();
            }
        });
    }

    @Override
    public Observable<Void> programParams() {
        // With nothing staged, it returns an Observable that emits one null and completes without
        // any device traffic.
        if (mUpdatedParams.isEmpty()) {
            return Observable.just(null);
        }
        // One flag per writable characteristic. A flag ends up true when at least one staged name
        // belongs to that characteristic.
        boolean isFanDescriptionUpdated = false;
        boolean isModeUpdated = false;
        boolean isLevelOfFanSpeedUpdated = false;
        boolean isSensitivityUpdated = false;
        boolean isTimeFunctionsUpdated = false;
        boolean isHeatDistributorUpdated = false;
        boolean isBoostUpdated = false;
        boolean isLedUpdated = false;
        boolean isAutomaticCyclesUpdated = false;
        boolean isClockUpdated = false;
        boolean isNightModeUpdated = false;
        boolean isBasicVentilationUpdated = false;
        boolean isResetUpdated = false;
        // Several params share one characteristic, so mark each characteristic that has pending changes
        for (Map.Entry<String, Object> entry : mUpdatedParams.entrySet()) {
            // Each staged name is compared with every Param by name. The names are unique, so at
            // most one constant matches. A staged name whose characteristic has no case below,
            // such as DEVICE_NAME or STATUS, sets no flag and adds no request, but it is still
            // merged into the cache once the request emits.
            for (Param param : Param.values()) {
                if (param.getName().equals(entry.getKey())) {
                    // Switching on the characteristic UUID rather than on the constant folds
                    // related names together. For example, staging CLOCK_HOUR and CLOCK_MINUTE
                    // sets only the clock flag, which produces one clock write.
                    switch (param.getCharacteristicUuid()) {
                        case "b85fa07a-9382-4838-871c-81d045dcc2ff":
                            if (!isFanDescriptionUpdated) {
                                isFanDescriptionUpdated = true;
                            }
                            break;
                        case "90cabcd1-bcda-4167-85d8-16dcd8ab6a6b":
                            if (!isModeUpdated) {
                                isModeUpdated = true;
                            }
                            break;
                        case "1488a757-35bc-4ec8-9a6b-9ecf1502778e":
                            if (!isLevelOfFanSpeedUpdated) {
                                isLevelOfFanSpeedUpdated = true;
                            }
                            break;
                        case "e782e131-6ce1-4191-a8db-f4304d7610f1":
                            if (!isSensitivityUpdated) {
                                isSensitivityUpdated = true;
                            }
                            break;
                        case "49c616de-02b1-4b67-b237-90f66793a6f2":
                            if (!isTimeFunctionsUpdated) {
                                isTimeFunctionsUpdated = true;
                            }
                            break;
                        case "a22eae12-dba8-49f3-9c69-1721dcff1d96":
                            if (!isHeatDistributorUpdated) {
                                isHeatDistributorUpdated = true;
                            }
                            break;
                        case "118c949c-28c8-4139-b0b3-36657fd055a9":
                            if (!isBoostUpdated) {
                                isBoostUpdated = true;
                            }
                            break;
                        case "8b850c04-dc18-44d2-9501-7662d65ba36e":
                            if (!isLedUpdated) {
                                isLedUpdated = true;
                            }
                            break;
                        case "f508408a-508b-41c6-aa57-61d1fd0d5c39":
                            if (!isAutomaticCyclesUpdated) {
                                isAutomaticCyclesUpdated = true;
                            }
                            break;
                        case "6dec478e-ae0b-4186-9d82-13dda03c0682":
                            if (!isClockUpdated) {
                                isClockUpdated = true;
                            }
                            break;
                        case "b5836b55-57bd-433e-8480-46e4993c5ac0":
                            if (!isNightModeUpdated) {
                                isNightModeUpdated = true;
                            }
                            break;
                        case "faa49e09-a79c-4725-b197-bdc57c67dc32":
                            if (!isBasicVentilationUpdated) {
                                isBasicVentilationUpdated = true;
                            }
                            break;
                        case "ff5f7c4f-2606-4c69-b360-15aaea58ad5f":
                            if (!isResetUpdated) {
                                isResetUpdated = true;
                            }
                            break;
                    }
                }
            }
        }
        // Requests are added in a fixed order, fan description first and reset last, whatever
        // order the names were staged in.
        List<BaseRequest> requests = new ArrayList<>();
        if (isFanDescriptionUpdated) {
            // FAN_DESCRIPTION is the only Param on its characteristic, so this flag is set only
            // when it is staged itself, and the staged value is the one taken. It must be a
            // String, or the cast throws.
            String fanDescription = mUpdatedParams.containsKey(Param.FAN_DESCRIPTION.getName()) ?
                    (String) mUpdatedParams.get(Param.FAN_DESCRIPTION.getName()) :
                    (String) mParams.get(Param.FAN_DESCRIPTION.getName());
            requests.add(new CalimaRequestStringWrite(Param.FAN_DESCRIPTION.getServiceUuid(), Param.FAN_DESCRIPTION.getCharacteristicUuid(), fanDescription));
        }
        if (isModeUpdated) {
            // MODE alone sets this flag, so the staged value is used. It must be an Integer for
            // the int cast to unbox it. The same integer write, with the same trailing argument,
            // is used for LED, AUTOMATIC_CYCLES and RESET.
            int mode = mUpdatedParams.containsKey(Param.MODE.getName()) ?
                    (int) mUpdatedParams.get(Param.MODE.getName()) :
                    (int) mParams.get(Param.MODE.getName());
            requests.add(new CalimaRequestIntegerWrite(Param.MODE.getServiceUuid(), Param.MODE.getCharacteristicUuid(), mode, 17));
        }
        if (isLevelOfFanSpeedUpdated) {
            // Casting an Object to short unboxes it, so a pending value must hold a Short, or a
            // ClassCastException is thrown. The byte and int casts further down need a Byte and an
            // Integer in the same way. Cached values are converted through Number, since the seeds
            // are Integers.
            short fanSpeedHigh = mUpdatedParams.containsKey(Param.FAN_SPEED_HIGH.getName()) ?
                    (short) mUpdatedParams.get(Param.FAN_SPEED_HIGH.getName()) :
                    ((Number) mParams.get(Param.FAN_SPEED_HIGH.getName())).shortValue();
            // The three levels share one characteristic, so each missing level is filled from the
            // cache and a full triple is always sent.
            short fanSpeedMedium = mUpdatedParams.containsKey(Param.FAN_SPEED_MEDIUM.getName()) ?
                    (short) mUpdatedParams.get(Param.FAN_SPEED_MEDIUM.getName()) :
                    ((Number) mParams.get(Param.FAN_SPEED_MEDIUM.getName())).shortValue();
            short fanSpeedLow = mUpdatedParams.containsKey(Param.FAN_SPEED_LOW.getName()) ?
                    (short) mUpdatedParams.get(Param.FAN_SPEED_LOW.getName()) :
                    ((Number) mParams.get(Param.FAN_SPEED_LOW.getName())).shortValue();
            // Example: FAN_SPEED_MEDIUM staged as (short) 1500, with a cache of high 2200 and low
            // 900 from the last read, sends 2200, 1500, 900.
            requests.add(new CalimaRequestLevelOfFanSpeedWrite(fanSpeedHigh, fanSpeedMedium, fanSpeedLow));
        }
        // All four sensitivity fields are sent together. A field that is not staged is narrowed
        // from the cache with byteValue, which keeps only the low 8 bits, so a cached 300 would go
        // out as 44.
        if (isSensitivityUpdated) {
            byte humidityActive = mUpdatedParams.containsKey(Param.SENSITIVITY_HUMIDITY_ACTIVE.getName()) ?
                    (byte) mUpdatedParams.get(Param.SENSITIVITY_HUMIDITY_ACTIVE.getName()) :
                    ((Number) mParams.get(Param.SENSITIVITY_HUMIDITY_ACTIVE.getName())).byteValue();
            byte humiditySensitivity = mUpdatedParams.containsKey(Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName()) ?
                    (byte) mUpdatedParams.get(Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName()) :
                    ((Number) mParams.get(Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName())).byteValue();
            byte presenceActive = mUpdatedParams.containsKey(Param.SENSITIVITY_PRESENCE_ACTIVE.getName()) ?
                    (byte) mUpdatedParams.get(Param.SENSITIVITY_PRESENCE_ACTIVE.getName()) :
                    ((Number) mParams.get(Param.SENSITIVITY_PRESENCE_ACTIVE.getName())).byteValue();
            byte presenceSensitivity = mUpdatedParams.containsKey(Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName()) ?
                    (byte) mUpdatedParams.get(Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName()) :
                    ((Number) mParams.get(Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName())).byteValue();
            requests.add(new CalimaRequestSensitivityWrite(humidityActive, humiditySensitivity,
                    presenceActive, presenceSensitivity));
        }
        // Both time function fields share one characteristic. Staging only the running time still
        // rewrites the delayed start with its cached value, so a cache that was never refreshed
        // sends the seed 0 for it.
        if (isTimeFunctionsUpdated) {
            byte delayedStart = mUpdatedParams.containsKey(Param.TIME_FUNCTIONS_DELAYED_START.getName()) ?
                    (byte) mUpdatedParams.get(Param.TIME_FUNCTIONS_DELAYED_START.getName()) :
                    ((Number) mParams.get(Param.TIME_FUNCTIONS_DELAYED_START.getName())).byteValue();
            byte runningTime = mUpdatedParams.containsKey(Param.TIME_FUNCTIONS_RUNNING_TIME.getName()) ?
                    (byte) mUpdatedParams.get(Param.TIME_FUNCTIONS_RUNNING_TIME.getName()) :
                    ((Number) mParams.get(Param.TIME_FUNCTIONS_RUNNING_TIME.getName())).byteValue();
            requests.add(new CalimaRequestTimeFunctionsWrite(delayedStart, runningTime));
        }
        // The heat distributor write mixes widths: one byte for the temperature limit and shorts
        // for both fan speeds. Staged values must be one Byte and two Shorts.
        if (isHeatDistributorUpdated) {
            byte temperatureLimit = mUpdatedParams.containsKey(Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT.getName()) ?
                    (byte) mUpdatedParams.get(Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT.getName()) :
                    ((Number) mParams.get(Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT.getName())).byteValue();
            short fanSpeedBelow = mUpdatedParams.containsKey(Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW.getName()) ?
                    (short) mUpdatedParams.get(Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW.getName()) :
                    ((Number) mParams.get(Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW.getName())).shortValue();
            short fanSpeedAbove = mUpdatedParams.containsKey(Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE.getName()) ?
                    (short) mUpdatedParams.get(Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE.getName()) :
                    ((Number) mParams.get(Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE.getName())).shortValue();
            requests.add(new CalimaRequestTemperatureHeatDistributorWrite(temperatureLimit,
                    fanSpeedBelow, fanSpeedAbove));
        }
        // The boost write sends one byte for the active flag and two shorts for fan speed and time
        // remaining. The time remaining comes from the cache as last read unless it is staged.
        if (isBoostUpdated) {
            byte active = mUpdatedParams.containsKey(Param.BOOST_ACTIVE.getName()) ?
                    (byte) mUpdatedParams.get(Param.BOOST_ACTIVE.getName()) :
                    ((Number) mParams.get(Param.BOOST_ACTIVE.getName())).byteValue();
            short fanSpeed = mUpdatedParams.containsKey(Param.BOOST_FAN_SPEED.getName()) ?
                    (short) mUpdatedParams.get(Param.BOOST_FAN_SPEED.getName()) :
                    ((Number) mParams.get(Param.BOOST_FAN_SPEED.getName())).shortValue();
            short timeRemaining = mUpdatedParams.containsKey(Param.BOOST_TIME_REMAINING.getName()) ?
                    (short) mUpdatedParams.get(Param.BOOST_TIME_REMAINING.getName()) :
                    ((Number) mParams.get(Param.BOOST_TIME_REMAINING.getName())).shortValue();
            requests.add(new CalimaRequestBoostWrite(active, fanSpeed, timeRemaining));
        }
        // LED is the only Param on its characteristic, so only a staged Integer reaches this
        // write.
        if (isLedUpdated) {
            int led = mUpdatedParams.containsKey(Param.LED.getName()) ?
                    (int) mUpdatedParams.get(Param.LED.getName()) :
                    (int) mParams.get(Param.LED.getName());
            requests.add(new CalimaRequestIntegerWrite(Param.LED.getServiceUuid(), Param.LED.getCharacteristicUuid(), led, 17));
        }
        // AUTOMATIC_CYCLES is also alone on its characteristic and must be staged as an Integer.
        if (isAutomaticCyclesUpdated) {
            int automaticCycles = mUpdatedParams.containsKey(Param.AUTOMATIC_CYCLES.getName()) ?
                    (int) mUpdatedParams.get(Param.AUTOMATIC_CYCLES.getName()) :
                    (int) mParams.get(Param.AUTOMATIC_CYCLES.getName());
            requests.add(new CalimaRequestIntegerWrite(Param.AUTOMATIC_CYCLES.getServiceUuid(),
                    Param.AUTOMATIC_CYCLES.getCharacteristicUuid(), automaticCycles, 17));
        }
        // Staging any clock field writes all four. The rest come from the cache, which holds the
        // device clock as it was at the last read, not the current time.
        if (isClockUpdated) {
            byte weekDay = mUpdatedParams.containsKey(Param.CLOCK_WEEKDAY.getName()) ?
                    (byte) mUpdatedParams.get(Param.CLOCK_WEEKDAY.getName()) :
                    ((Number) mParams.get(Param.CLOCK_WEEKDAY.getName())).byteValue();
            byte hour = mUpdatedParams.containsKey(Param.CLOCK_HOUR.getName()) ?
                    (byte) mUpdatedParams.get(Param.CLOCK_HOUR.getName()) :
                    ((Number) mParams.get(Param.CLOCK_HOUR.getName())).byteValue();
            byte minute = mUpdatedParams.containsKey(Param.CLOCK_MINUTE.getName()) ?
                    (byte) mUpdatedParams.get(Param.CLOCK_MINUTE.getName()) :
                    ((Number) mParams.get(Param.CLOCK_MINUTE.getName())).byteValue();
            byte second = mUpdatedParams.containsKey(Param.CLOCK_SECOND.getName()) ?
                    (byte) mUpdatedParams.get(Param.CLOCK_SECOND.getName()) :
                    ((Number) mParams.get(Param.CLOCK_SECOND.getName())).byteValue();
            requests.add(new CalimaRequestClockWrite(weekDay, hour, minute, second));
        }
        // The night mode write always carries five bytes: the active flag, then the start and end
        // hour and minute. Fields that are not staged come from the cache.
        if (isNightModeUpdated) {
            byte active = mUpdatedParams.containsKey(Param.NIGHT_MODE_ACTIVE.getName()) ?
                    (byte) mUpdatedParams.get(Param.NIGHT_MODE_ACTIVE.getName()) :
                    ((Number) mParams.get(Param.NIGHT_MODE_ACTIVE.getName())).byteValue();
            byte startHour = mUpdatedParams.containsKey(Param.NIGHT_MODE_START_HOUR.getName()) ?
                    (byte) mUpdatedParams.get(Param.NIGHT_MODE_START_HOUR.getName()) :
                    ((Number) mParams.get(Param.NIGHT_MODE_START_HOUR.getName())).byteValue();
            byte startMinute = mUpdatedParams.containsKey(Param.NIGHT_MODE_START_MINUTE.getName()) ?
                    (byte) mUpdatedParams.get(Param.NIGHT_MODE_START_MINUTE.getName()) :
                    ((Number) mParams.get(Param.NIGHT_MODE_START_MINUTE.getName())).byteValue();
            byte endHour = mUpdatedParams.containsKey(Param.NIGHT_MODE_END_HOUR.getName()) ?
                    (byte) mUpdatedParams.get(Param.NIGHT_MODE_END_HOUR.getName()) :
                    ((Number) mParams.get(Param.NIGHT_MODE_END_HOUR.getName())).byteValue();
            byte endMinute = mUpdatedParams.containsKey(Param.NIGHT_MODE_END_MINUTE.getName()) ?
                    (byte) mUpdatedParams.get(Param.NIGHT_MODE_END_MINUTE.getName()) :
                    ((Number) mParams.get(Param.NIGHT_MODE_END_MINUTE.getName())).byteValue();
            requests.add(new CalimaRequestNightModeWrite(active, startHour, startMinute, endHour, endMinute));
        }
        // The weekday and weekend values share one characteristic and are written together as two
        // bytes.
        if (isBasicVentilationUpdated) {
            byte weekDays = mUpdatedParams.containsKey(Param.BASIC_VENTILATION_WEEKDAYS.getName()) ?
                    (byte) mUpdatedParams.get(Param.BASIC_VENTILATION_WEEKDAYS.getName()) :
                    ((Number) mParams.get(Param.BASIC_VENTILATION_WEEKDAYS.getName())).byteValue();
            byte weekEnds = mUpdatedParams.containsKey(Param.BASIC_VENTILATION_WEEKENDS.getName()) ?
                    (byte) mUpdatedParams.get(Param.BASIC_VENTILATION_WEEKENDS.getName()) :
                    ((Number) mParams.get(Param.BASIC_VENTILATION_WEEKENDS.getName())).byteValue();
            requests.add(new CalimaRequestBasicVentilationWrite(weekDays, weekEnds));
        }
        // This flag is set only when RESET is staged, so the staged value is what is sent, and it
        // must be a Byte for the cast to unbox it.
        if (isResetUpdated) {
            byte reset = mUpdatedParams.containsKey(Param.RESET.getName()) ?
                    (byte) mUpdatedParams.get(Param.RESET.getName()) :
                    (byte) mParams.get(Param.RESET.getName());
            requests.add(new CalimaRequestIntegerWrite(Param.RESET.getServiceUuid(),
                    Param.RESET.getCharacteristicUuid(), reset, 17));
        }
        // The cache takes the new values and they leave the pending set only once the writes have
        // gone through. If the request fails, they stay pending and can be programmed again.
        final Map<String, Object> programmed = new HashMap<>(mUpdatedParams);
        // All requests built above go to the service in one call. Errors pass straight through to
        // the caller and leave both maps unchanged, so the same changes can be programmed again.
        return mService.request(requests)
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Merges the snapshot, not the live staged map. Values staged after
                        // programParams was called are not cached by this write.
                        mParams.putAll(programmed);
                        // Removing entries through entry sets drops a name only if its value still
                        // equals the written one. Example: FAN_SPEED_LOW is staged as 900 and
                        // written, then staged again as 1000 before the result arrives. The cache
                        // takes 900, and 1000 stays staged for the next programParams.
                        mUpdatedParams.entrySet().removeAll(programmed.entrySet());
                    }
                })
                .map(new Func1<Object, Void>() {
                    @Override
                    public Void call(Object o) {
                        // Each emitted item becomes null to fit Observable<Void>. The items
                        // themselves are not looked at.
                        return null;
                    }
                });
    }

    @Override
    public void discardParams() {
        // Drops every staged change. The cache keeps its last read or programmed values.
        mUpdatedParams.clear();
    }

    @Override
    public Observable<Void> writeConfig(String key, String value) {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<String> readConfig(String key) {
        return Observable.error(new Exception("Not implemented."));
    }

    /**
     * Shared by every read that updateParam and updateParams start. It forwards a failure to
     * whichever refresh subscriber is current when the failure arrives. Reads still outstanding
     * are not cancelled, and their callbacks keep updating the cache.
     */
    private Action1<Throwable> mUpdateParamsOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            mUpdateParamsSubscriber.onError(throwable);
        }
    };

    /**
     * Last step of connect, run when the clock write has answered. The connect Observable emits
     * one null and completes; the content of the write response is not checked.
     */
    private Action1<CalimaResponseWrite> mClockWriteOnNext = new Action1<CalimaResponseWrite>() {
        @Override
        public void call(CalimaResponseWrite responseWrite) {
            mConnectSubscriber.onNext(null);
            mConnectSubscriber.onCompleted();
        }
    };
    /**
     * Error path for every connect step. It clears the flag and, when a service exists,
     * disconnects first. It then reports the original error whether the disconnect emitted a value
     * or failed, so the caller sees the connect failure rather than any disconnect error.
     */
    private Action1<Throwable> mConnectOnError = new Action1<Throwable>() {
        @Override
        public void call(final Throwable throwable) {
            mIsConnected = false;
            if (mService != null) {
                mService.disconnect()
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                mConnectSubscriber.onError(throwable);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable1) {
                                mConnectSubscriber.onError(throwable);
                            }
                        });
            } else {
                mConnectSubscriber.onError(throwable);
            }
        }
    };

    /**
     * Second step of connect, run once the PIN write has answered. It reads the phone's local
     * time, writes it to the device clock, and sends the answer on to mClockWriteOnNext.
     */
    private Action1<CalimaResponseWrite> mPinWriteOnNext = new Action1<CalimaResponseWrite>() {
        @Override
        public void call(CalimaResponseWrite calimaResponseWrite) {
            Calendar calendar = Calendar.getInstance();
            // Device counts weekdays from Monday = 1 to Sunday = 7
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (weekDay == 0) {
                weekDay = 7;
            }
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Every value fits in a byte (weekday 1 to 7, hour 0 to 23, minute and second 0 to
            // 59), so the narrowing casts lose nothing.
            CalimaRequestClockWrite request = new CalimaRequestClockWrite(((byte) weekDay),
                    ((byte) hour), ((byte) minute), ((byte) second));
            mService.request(request)
                    .subscribe(mClockWriteOnNext, mConnectOnError);
        }
    };

    /**
     * First step after the service reports the link open. It writes the stored PIN to the PIN_CODE
     * characteristic, and the answer moves the chain on to mPinWriteOnNext.
     */
    private Action1<Void> mConnectOnNext = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            CalimaRequestIntegerWrite writePinRequest = new CalimaRequestIntegerWrite(
                    Param.PIN_CODE.getServiceUuid(),
                    Param.PIN_CODE.getCharacteristicUuid(), mPinCode,
                    20);
            mService.request(writePinRequest)
                    .subscribe(mPinWriteOnNext, mConnectOnError);
        }
    };

    /**
     * Each single-field reader follows one pattern. It builds a read for that Param's service and
     * characteristic, stores the emitted value under the Param name through a callback that counts
     * one update, and sends errors to mUpdateParamsOnError.
     */
    private void updateDeviceName() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.DEVICE_NAME.getServiceUuid(),
                Param.DEVICE_NAME.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.DEVICE_NAME.getName()), mUpdateParamsOnError);
    }

    private void updateAppearance() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.APPEARANCE.getServiceUuid(),
                Param.APPEARANCE.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.APPEARANCE.getName()), mUpdateParamsOnError);
    }

    private void updateManufacturerName() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.MANUFACTURER_NAME.getServiceUuid(),
                Param.MANUFACTURER_NAME.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.MANUFACTURER_NAME.getName()), mUpdateParamsOnError);
    }

    private void updateModelNumber() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.MODEL_NUMBER.getServiceUuid(),
                Param.MODEL_NUMBER.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.MODEL_NUMBER.getName()), mUpdateParamsOnError);
    }

    private void updateSerialNumber() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.SERIAL_NUMBER.getServiceUuid(),
                Param.SERIAL_NUMBER.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.SERIAL_NUMBER.getName()), mUpdateParamsOnError);
    }

    private void updateHardwareRevision() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.HARDWARE_REVISION.getServiceUuid(),
                Param.HARDWARE_REVISION.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.HARDWARE_REVISION.getName()), mUpdateParamsOnError);
    }

    /**
     * Read as an integer, so the cache holds an Integer here. Asking getParam for it as a String
     * throws ClassCastException.
     */
    private void updateFirmwareRevision() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.FIRMWARE_REVISION.getServiceUuid(),
                Param.FIRMWARE_REVISION.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsIntegerOnNext(Param.FIRMWARE_REVISION.getName()), mUpdateParamsOnError);
    }

    private void updateSoftwareRevision() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.SOFTWARE_REVISION.getServiceUuid(),
                Param.SOFTWARE_REVISION.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.SOFTWARE_REVISION.getName()), mUpdateParamsOnError);
    }

    /**
     * STATUS is alone on its characteristic and is read as an integer through the same pattern.
     */
    private void updateStatus() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.STATUS.getServiceUuid(),
                Param.STATUS.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsIntegerOnNext(Param.STATUS.getName()), mUpdateParamsOnError);
    }

    /**
     * One request returns the whole sensor characteristic. UpdateParamsSensorDataOnNext spreads it
     * over six cache entries and counts it as one update.
     */
    private void updateSensorData() {
        CalimaRequestSensorDataRead request = new CalimaRequestSensorDataRead();
        mService.request(request)
                .subscribe(new UpdateParamsSensorDataOnNext(), mUpdateParamsOnError);
    }

    private void updateFanDescription() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.FAN_DESCRIPTION.getServiceUuid(),
                Param.FAN_DESCRIPTION.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsStringOnNext(Param.FAN_DESCRIPTION.getName()), mUpdateParamsOnError);
    }

    /**
     * Only updateParam reaches this reader. The response type is specific to the BLE address
     * rather than a plain string or integer read.
     */
    private void updateBleAdd() {
        CalimaRequestBleAddRead request = new CalimaRequestBleAddRead();
        mService.request(request)
                .subscribe(new UpdateParamsBleAddress(), mUpdateParamsOnError);
    }

    private void updateFactorySettingsChanged() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.FACTORY_SETTINGS_CHANGED.getServiceUuid(),
                Param.FACTORY_SETTINGS_CHANGED.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsIntegerOnNext(Param.FACTORY_SETTINGS_CHANGED.getName()), mUpdateParamsOnError);
    }

    private void updateMode() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.MODE.getServiceUuid(),
                Param.MODE.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsIntegerOnNext(Param.MODE.getName()), mUpdateParamsOnError);
    }

    /**
     * One read brings back all three fan speed levels, since FAN_SPEED_HIGH, FAN_SPEED_MEDIUM and
     * FAN_SPEED_LOW share a characteristic.
     */
    private void updateLevelOfFanSpeed() {
        CalimaRequestLevelOfFanSpeedRead request = new CalimaRequestLevelOfFanSpeedRead();
        mService.request(request)
                .subscribe(new UpdateParamsLevelOfFanSpeedOnNext(), mUpdateParamsOnError);
    }

    /**
     * One read fills the four sensitivity entries that programParams later uses as defaults for
     * fields that are not staged.
     */
    private void updateSensitivity() {
        CalimaRequestSensitivityRead request = new CalimaRequestSensitivityRead();
        mService.request(request)
                .subscribe(new UpdateParamsSensitivityOnNext(), mUpdateParamsOnError);
    }

    /**
     * One read fills the delayed start and the running time together.
     */
    private void updateTimeFunctions() {
        CalimaRequestTimeFunctionsRead request = new CalimaRequestTimeFunctionsRead();
        mService.request(request)
                .subscribe(new UpdateParamsTimeFunctionsOnNext(), mUpdateParamsOnError);
    }

    /**
     * One read fills the temperature limit and both heat distributor fan speeds.
     */
    private void updateTemperatureHeatDistributor() {
        CalimaRequestTemperatureHeatDistributorRead request = new CalimaRequestTemperatureHeatDistributorRead();
        mService.request(request)
                .subscribe(new UpdateParamsTemperatureHeatDistributorOnNext(), mUpdateParamsOnError);
    }

    /**
     * One read fills the boost flag, fan speed and time remaining.
     */
    private void updateBoost() {
        CalimaRequestBoostRead request = new CalimaRequestBoostRead();
        mService.request(request)
                .subscribe(new UpdateParamsBoostOnNext(), mUpdateParamsOnError);
    }

    private void updateLed() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.LED.getServiceUuid(),
                Param.LED.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsIntegerOnNext(Param.LED.getName()), mUpdateParamsOnError);
    }

    private void updateAutomaticCycles() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.AUTOMATIC_CYCLES.getServiceUuid(),
                Param.AUTOMATIC_CYCLES.getCharacteristicUuid());
        mService.request(request)
                .subscribe(new UpdateParamsIntegerOnNext(Param.AUTOMATIC_CYCLES.getName()), mUpdateParamsOnError);
    }

    /**
     * One read fills the four clock fields. programParams falls back on these when only part of
     * the clock is staged.
     */
    private void updateClock() {
        CalimaRequestClockRead request = new CalimaRequestClockRead();
        mService.request(request)
                .subscribe(new UpdateParamsClockOnNext(), mUpdateParamsOnError);
    }

    /**
     * One read fills the five night mode fields.
     */
    private void updateNightMode() {
        CalimaRequestNightModeRead request = new CalimaRequestNightModeRead();
        mService.request(request)
                .subscribe(new UpdateParamsNightModeOnNext(), mUpdateParamsOnError);
    }

    /**
     * One read fills the weekday and weekend basic ventilation values.
     */
    private void updateBasicVentilation() {
        CalimaRequestBasicVentilationRead request = new CalimaRequestBasicVentilationRead();
        mService.request(request)
                .subscribe(new UpdateParamsBasicVentilationOnNext(), mUpdateParamsOnError);
    }

    /**
     * Counts one finished read. Once the count reaches the target, it emits null and completes the
     * current refresh subscriber. Example: in updateParams the 23rd callback raises the count from
     * 22 to 23, which meets the target of 23, so completion happens there.
     */
    private void addNumberOfParamsUpdated() {
        mNumberOfParamsUpdated++;
        if (mNumberOfParamsUpdated >= mNumberOfParamsToUpdate) {
            mUpdateParamsSubscriber.onNext(null);
            mUpdateParamsSubscriber.onCompleted();
        }
    }

    /**
     * Stores the value from the response's getTimeRemaining2 under BLE_ADDRESS and counts one
     * update.
     */
    class UpdateParamsBleAddress implements Action1<CalimaResponseBleAdd> {

        @Override
        public void call(CalimaResponseBleAdd response) {
            mParams.put(Param.BLE_ADDRESS.getName(), response.getTimeRemaining2());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Each read gets its own instance holding the Param name, so answers from reads running side
     * by side go to the right cache entry.
     */
    class UpdateParamsStringOnNext implements Action1<String> {

        private String name;

        public UpdateParamsStringOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(String s) {
            mParams.put(name, s);
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the boxed Integer as received, so getParam(name, Integer.class) works for these
     * fields and a cast to Short or Byte does not.
     */
    class UpdateParamsIntegerOnNext implements Action1<Integer> {

        private String name;

        public UpdateParamsIntegerOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(Integer integer) {
            mParams.put(name, integer);
            addNumberOfParamsUpdated();
        }
    }

    /**
     * All six puts happen before the count. When the refresh completes, the cache already holds
     * every field of this response.
     */
    class UpdateParamsSensorDataOnNext implements Action1<CalimaResponseSensorData> {

        @Override
        public void call(CalimaResponseSensorData response) {
            mParams.put(Param.SENSOR_DATA_HUMIDITY_LEVEL.getName(), response.getHumidityLevel());
            mParams.put(Param.SENSOR_DATA_TEMPERATURE.getName(), response.getTemperature());
            mParams.put(Param.SENSOR_DATA_LIGHT_LEVEL.getName(), response.getLightLevel());
            mParams.put(Param.SENSOR_DATA_FAN_SPEED.getName(), response.getFanSpeed());
            mParams.put(Param.SENSOR_DATA_CURRENT_TRIGGER.getName(), response.getCurrentTrigger());
            mParams.put(Param.SENSOR_DATA_TBD.getName(), response.getTbd());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the three fan speed levels in whatever boxed type the response getters return, then
     * counts one update.
     */
    class UpdateParamsLevelOfFanSpeedOnNext implements Action1<CalimaResponseLevelOfFanSpeed> {

        @Override
        public void call(CalimaResponseLevelOfFanSpeed response) {
            mParams.put(Param.FAN_SPEED_HIGH.getName(), response.getFanSpeedHigh());
            mParams.put(Param.FAN_SPEED_MEDIUM.getName(), response.getFanSpeedMedium());
            mParams.put(Param.FAN_SPEED_LOW.getName(), response.getFanSpeedLow());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the four sensitivity fields, then counts one update.
     */
    class UpdateParamsSensitivityOnNext implements Action1<CalimaResponseSensitivity> {

        @Override
        public void call(CalimaResponseSensitivity response) {
            mParams.put(Param.SENSITIVITY_HUMIDITY_ACTIVE.getName(), response.getHumidityActive());
            mParams.put(Param.SENSITIVITY_HUMIDITY_SENSITIVITY.getName(), response.getHumiditySensitivity());
            mParams.put(Param.SENSITIVITY_PRESENCE_ACTIVE.getName(), response.getPresenceActive());
            mParams.put(Param.SENSITIVITY_PRESENCE_SENSITIVITY.getName(), response.getPresenceSensitivity());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores both time function fields, then counts one update.
     */
    class UpdateParamsTimeFunctionsOnNext implements Action1<CalimaResponseTimeFunctions> {

        @Override
        public void call(CalimaResponseTimeFunctions response) {
            mParams.put(Param.TIME_FUNCTIONS_DELAYED_START.getName(), response.getDelayedStart());
            mParams.put(Param.TIME_FUNCTIONS_RUNNING_TIME.getName(), response.getRunningTime());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the temperature limit and both fan speeds, then counts one update.
     */
    class UpdateParamsTemperatureHeatDistributorOnNext implements Action1<CalimaResponseTemperatureHeatDistributor> {

        @Override
        public void call(CalimaResponseTemperatureHeatDistributor response) {
            mParams.put(Param.HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT.getName(), response.getTemperatureLimit());
            mParams.put(Param.HEAT_DISTRIBUTOR_FAN_SPEED_BELOW.getName(), response.getFanSpeedBelow());
            mParams.put(Param.HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE.getName(), response.getFanSpeedAbove());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the three boost fields, then counts one update.
     */
    class UpdateParamsBoostOnNext implements Action1<CalimaResponseBoost> {

        @Override
        public void call(CalimaResponseBoost response) {
            mParams.put(Param.BOOST_ACTIVE.getName(), response.getActive());
            mParams.put(Param.BOOST_FAN_SPEED.getName(), response.getFanSpeed());
            mParams.put(Param.BOOST_TIME_REMAINING.getName(), response.getTimeRemaining());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the device clock as last read, then counts one update.
     */
    class UpdateParamsClockOnNext implements Action1<CalimaResponseClock> {

        @Override
        public void call(CalimaResponseClock response) {
            mParams.put(Param.CLOCK_WEEKDAY.getName(), response.getWeekDay());
            mParams.put(Param.CLOCK_HOUR.getName(), response.getHour());
            mParams.put(Param.CLOCK_MINUTE.getName(), response.getMinute());
            mParams.put(Param.CLOCK_SECOND.getName(), response.getSecond());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the five night mode fields, then counts one update.
     */
    class UpdateParamsNightModeOnNext implements Action1<CalimaResponseNightMode> {

        @Override
        public void call(CalimaResponseNightMode response) {
            mParams.put(Param.NIGHT_MODE_ACTIVE.getName(), response.getActive());
            mParams.put(Param.NIGHT_MODE_START_HOUR.getName(), response.getStartHour());
            mParams.put(Param.NIGHT_MODE_START_MINUTE.getName(), response.getStartMinute());
            mParams.put(Param.NIGHT_MODE_END_HOUR.getName(), response.getEndHour());
            mParams.put(Param.NIGHT_MODE_END_MINUTE.getName(), response.getEndMinute());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the weekday and weekend values, then counts one update.
     */
    class UpdateParamsBasicVentilationOnNext implements Action1<CalimaResponseBasicVentilation> {

        @Override
        public void call(CalimaResponseBasicVentilation response) {
            mParams.put(Param.BASIC_VENTILATION_WEEKDAYS.getName(), response.getWeekDays());
            mParams.put(Param.BASIC_VENTILATION_WEEKENDS.getName(), response.getWeekEnds());
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Names for values kept outside the device cache. SELECTED_UNIT is not a cache key, so
     * setParam ignores it and getParam returns "" for it.
     */
    public enum LocalParam {

        SELECTED_UNIT("selected_unit");

        private String name;

        LocalParam(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each constant pairs the cache key with the service and characteristic UUID its value travels
     * on. Constants that share a characteristic UUID are read by one request and written by one
     * request. updateParam, updateParams and programParams all rely on this grouping.
     */
    public enum Param {

        //
        // Generic Access
        //
        DEVICE_NAME("device_name", "00001800-0000-1000-8000-00805f9b34fb", "00002a00-0000-1000-8000-00805f9b34fb"),
        APPEARANCE("appearance", "00001800-0000-1000-8000-00805f9b34fb", "00002a01-0000-1000-8000-00805f9b34fb"),

        //
        // Device Information Service
        //
        MANUFACTURER_NAME("manufacturer_name", "0000180a-0000-1000-8000-00805f9b34fb", "00002a29-0000-1000-8000-00805f9b34fb"),
        MODEL_NUMBER("model_number", "0000180a-0000-1000-8000-00805f9b34fb", "00002a24-0000-1000-8000-00805f9b34fb"),
        SERIAL_NUMBER("serial_number", "0000180a-0000-1000-8000-00805f9b34fb", "00002a25-0000-1000-8000-00805f9b34fb"),
        HARDWARE_REVISION("hardware_revision", "0000180a-0000-1000-8000-00805f9b34fb", "00002a27-0000-1000-8000-00805f9b34fb"),
        FIRMWARE_REVISION("firmware_revision", "0000180a-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb"),
        SOFTWARE_REVISION("software_revision", "0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb"),

        /**
         * Written once during connect from mPinCode. Neither updateParam nor updateParams reads
         * it.
         */
        PIN_CODE("pin_code", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "4cad343a-209a-40b7-b911-4d9b3df569b2"),
        PIN_CONFIRMATION("pin_confirmation", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "d1ae6b70-ee12-4f6d-b166-d2063dcaffe1"),
        FAN_DESCRIPTION("fan_description", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "b85fa07a-9382-4838-871c-81d045dcc2ff"),
        BLE_ADDRESS("ble_address", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "638ff62c-3823-4e0f-8179-1695c46ee8af"),

        STATUS("status", "1a46a853-e5ed-4696-bac0-70e346884a26", "25a824ad-3021-4de9-9f2f-60cf8d17bded"),
        /**
         * These six constants share one characteristic, so a single sensor data read fills all of
         * them.
         */
        SENSOR_DATA_HUMIDITY_LEVEL("humidity_level", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_TEMPERATURE("temperature", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_LIGHT_LEVEL("light_level", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_FAN_SPEED("fan_speed", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_CURRENT_TRIGGER("current_trigger", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_TBD("tbd", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),

        FACTORY_SETTINGS_CHANGED("factory_settings_changed", "c119e858-0531-4681-9674-5a11f0e53bb4", "63b04af9-24c0-4e5d-a69c-94eb9c5707b4"),
        MODE("mode", "c119e858-0531-4681-9674-5a11f0e53bb4", "90cabcd1-bcda-4167-85d8-16dcd8ab6a6b"),
        /**
         * The three fan speed levels share one characteristic and are written together as shorts.
         */
        FAN_SPEED_HIGH("fan_speed_high", "c119e858-0531-4681-9674-5a11f0e53bb4", "1488a757-35bc-4ec8-9a6b-9ecf1502778e"),
        FAN_SPEED_MEDIUM("fan_speed_medium", "c119e858-0531-4681-9674-5a11f0e53bb4", "1488a757-35bc-4ec8-9a6b-9ecf1502778e"),
        FAN_SPEED_LOW("fan_speed_low", "c119e858-0531-4681-9674-5a11f0e53bb4", "1488a757-35bc-4ec8-9a6b-9ecf1502778e"),
        SENSITIVITY_HUMIDITY_ACTIVE("humidity_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "e782e131-6ce1-4191-a8db-f4304d7610f1"),
        SENSITIVITY_HUMIDITY_SENSITIVITY("humidity_sensitivity", "c119e858-0531-4681-9674-5a11f0e53bb4", "e782e131-6ce1-4191-a8db-f4304d7610f1"),
        SENSITIVITY_PRESENCE_ACTIVE("presence_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "e782e131-6ce1-4191-a8db-f4304d7610f1"),
        SENSITIVITY_PRESENCE_SENSITIVITY("presence_sensitivity", "c119e858-0531-4681-9674-5a11f0e53bb4", "e782e131-6ce1-4191-a8db-f4304d7610f1"),
        TIME_FUNCTIONS_DELAYED_START("delayed_start", "c119e858-0531-4681-9674-5a11f0e53bb4", "49c616de-02b1-4b67-b237-90f66793a6f2"),
        TIME_FUNCTIONS_RUNNING_TIME("running_time", "c119e858-0531-4681-9674-5a11f0e53bb4", "49c616de-02b1-4b67-b237-90f66793a6f2"),
        HEAT_DISTRIBUTOR_TEMPERATURE_LIMIT("temperature_limit", "c119e858-0531-4681-9674-5a11f0e53bb4", "a22eae12-dba8-49f3-9c69-1721dcff1d96"),
        HEAT_DISTRIBUTOR_FAN_SPEED_BELOW("fan_speed_below", "c119e858-0531-4681-9674-5a11f0e53bb4", "a22eae12-dba8-49f3-9c69-1721dcff1d96"),
        HEAT_DISTRIBUTOR_FAN_SPEED_ABOVE("fan_speed_above", "c119e858-0531-4681-9674-5a11f0e53bb4", "a22eae12-dba8-49f3-9c69-1721dcff1d96"),
        BOOST_ACTIVE("boost_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "118c949c-28c8-4139-b0b3-36657fd055a9"),
        BOOST_FAN_SPEED("boost_fan_speed", "c119e858-0531-4681-9674-5a11f0e53bb4", "118c949c-28c8-4139-b0b3-36657fd055a9"),
        BOOST_TIME_REMAINING("boost_time_remaining", "c119e858-0531-4681-9674-5a11f0e53bb4", "118c949c-28c8-4139-b0b3-36657fd055a9"),
        LED("led", "c119e858-0531-4681-9674-5a11f0e53bb4", "8b850c04-dc18-44d2-9501-7662d65ba36e"),
        AUTOMATIC_CYCLES("automatic_cycles", "c119e858-0531-4681-9674-5a11f0e53bb4", "f508408a-508b-41c6-aa57-61d1fd0d5c39"),
        CLOCK_WEEKDAY("clock_weekday", "c119e858-0531-4681-9674-5a11f0e53bb4", "6dec478e-ae0b-4186-9d82-13dda03c0682"),
        CLOCK_HOUR("clock_hour", "c119e858-0531-4681-9674-5a11f0e53bb4", "6dec478e-ae0b-4186-9d82-13dda03c0682"),
        CLOCK_MINUTE("clock_minute", "c119e858-0531-4681-9674-5a11f0e53bb4", "6dec478e-ae0b-4186-9d82-13dda03c0682"),
        CLOCK_SECOND("clock_second", "c119e858-0531-4681-9674-5a11f0e53bb4", "6dec478e-ae0b-4186-9d82-13dda03c0682"),
        NIGHT_MODE_ACTIVE("night_mode_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "b5836b55-57bd-433e-8480-46e4993c5ac0"),
        NIGHT_MODE_START_HOUR("night_mode_start_hour", "c119e858-0531-4681-9674-5a11f0e53bb4", "b5836b55-57bd-433e-8480-46e4993c5ac0"),
        NIGHT_MODE_START_MINUTE("night_mode_start_minute", "c119e858-0531-4681-9674-5a11f0e53bb4", "b5836b55-57bd-433e-8480-46e4993c5ac0"),
        NIGHT_MODE_END_HOUR("night_mode_end_hour", "c119e858-0531-4681-9674-5a11f0e53bb4", "b5836b55-57bd-433e-8480-46e4993c5ac0"),
        NIGHT_MODE_END_MINUTE("night_mode_end_minute", "c119e858-0531-4681-9674-5a11f0e53bb4", "b5836b55-57bd-433e-8480-46e4993c5ac0"),
        BASIC_VENTILATION_WEEKDAYS("basic_ventilation_weekdays", "c119e858-0531-4681-9674-5a11f0e53bb4", "faa49e09-a79c-4725-b197-bdc57c67dc32"),
        BASIC_VENTILATION_WEEKENDS("basic_ventilation_weekends", "c119e858-0531-4681-9674-5a11f0e53bb4", "faa49e09-a79c-4725-b197-bdc57c67dc32"),
        /**
         * Written only by programParams when staged as a Byte. No reader for it is started by
         * updateParam or updateParams.
         */
        RESET("reset", "c119e858-0531-4681-9674-5a11f0e53bb4", "ff5f7c4f-2606-4c69-b360-15aaea58ad5f");

        /**
         * The key used in the cache and staged maps. It is also the string that updateParam
         * compares against its argument.
         */
        private String name;
        private String serviceUuid;
        /**
         * programParams switches on this value to group staged names into one write per
         * characteristic.
         */
        private String characteristicUuid;

        Param(String name, String serviceUuid, String characteristicUuid) {
            this.name = name;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }

        public String getName() {
            return name;
        }

        public String getServiceUuid() {
            return serviceUuid;
        }

        public String getCharacteristicUuid() {
            return characteristicUuid;
        }
    }
}

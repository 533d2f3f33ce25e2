/*
 * Drives one device reached through CalimaService by its address, whose values are addressed by
 * service and characteristic UUID. connect opens the link and writes the stored PIN code before it
 * reports success. updateParams and updateParam read characteristics into an in-memory parameter
 * map, and programParams writes staged edits back. Values live in two concurrent maps keyed by the
 * names in the Param enum: mParams holds the last known state and mUpdatedParams holds edits
 * staged by setParam. Reads are subscribed back to back without waiting, and each result handler
 * stores its fields and bumps a shared counter that completes the caller's Observable once the
 * expected number of answers has arrived. Connect and update keep their subscriber in a field, so
 * only one of each should run at a time, since a new subscription replaces the earlier subscriber
 * and resets the counter.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;

import com.selvitia.module.business.managers.SharedPreferencesManager;
import com.selvitia.wrapper.acdeviceconnection.connection.Control;
import com.selvitia.wrapper.acdeviceconnection.request.BaseRequest;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestIntegerRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestIntegerWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestStringRead;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaRequestStringWrite;
import com.selvitia.wrapper.acdeviceconnection.request.CalimaResponseWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceAutomatic;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceBoost;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceConstantSpeed;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceHumidity;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDevicePause;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDevicePresenceGas;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestAutomaticRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestAutomaticWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestBoostRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestBoostWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestConstantRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestConstantWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestHumidityRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestHumidityWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestPauseRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestPauseWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestPresenceGasRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestPresenceGasWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestSensorDataRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestTimeRead;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceRequestTimeWrite;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceSensor;
import com.selvitia.wrapper.acdeviceconnection.request.SkyDeviceTime;
import com.selvitia.wrapper.acdeviceconnection.request.SkyRequestFanTestWrite;
import com.selvitia.wrapper.acdeviceconnection.service.CalimaService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Uses mService and mIsConnected from BaseDevice. The service is built in the constructor from the
 * context and address, and it is the only channel for every read and write below.
 */
public class SkyDevice extends BaseDevice {

    private static final String TAG = SkyDevice.class.getSimpleName();

    private static final int TIMEOUT_SECONDS = 25;

    public static final String TYPE = "10";

    /**
     * Subscriber of the update Observable now running. Every read handler reports to it through
     * addNumberOfParamsUpdated or mUpdateParamsOnError, so an update started before the previous
     * one finishes takes over that one's pending answers.
     */
    private Subscriber<? super Void> mUpdateParamsSubscriber;
    /**
     * Subscriber of the connect Observable now running. mClockWriteOnNext completes it and
     * mConnectOnError fails it.
     */
    private Subscriber<? super Void> mConnectSubscriber;

    /**
     * Last known value of every Param name. The constructor seeds it with Integer zero, and both
     * the read handlers and programParams overwrite it. ConcurrentHashMap rejects null keys and
     * values, so no entry here is ever null.
     */
    private Map<String,Object> mParams;
    /**
     * Changes staged by setParam and not yet written. programParams merges them into mParams and
     * clears them, while discardParams only clears them.
     */
    private Map<String,Object> mUpdatedParams;

    /**
     * Number of read answers the running update waits for: 1 for updateParam, 15 for updateParams.
     */
    private int mNumberOfParamsToUpdate;
    /**
     * Answers received so far for the running update. It is reset to zero each time an update is
     * subscribed.
     */
    private int mNumberOfParamsUpdated;

    /**
     * totalSlots is set only by an integer read stored under the name number_of_slots. numSlot
     * starts at zero and the constructor sets it to zero again.
     */
    private int totalSlots, numSlot = 0;
    /**
     * PIN written to the device right after each successful link, as passed to the constructor.
     */
    private int mPinCode;

    /**
     * Shared error handler for every read in an update. It forwards the failure to the update
     * subscriber without counting it, so a failed read ends the update with an error instead of
     * completion.
     */
    private Action1<Throwable> mUpdateParamsOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            mUpdateParamsSubscriber.onError(throwable);
        }
    };

    /**
     * Runs when the PIN write answers. Only then does connect emit its single null item and
     * complete, so a caller sees success only after the link is up and the PIN has been written.
     */
    private Action1<CalimaResponseWrite> mClockWriteOnNext = new Action1<CalimaResponseWrite>() {
        @Override
        public void call(CalimaResponseWrite response) {
            // Connect successfully
            mConnectSubscriber.onNext(null);
            mConnectSubscriber.onCompleted();
        }
    };

    /**
     * Handles a failure from either step of connect: opening the link or writing the PIN.
     */
    private Action1<Throwable> mConnectOnError = new Action1<Throwable>() {
        @Override
        public void call(final Throwable throwable) {
            // Cleared at once, before the disconnect answers, so the flag already reads false
            // while teardown is still running.
            mIsConnected = false;
            if (mService != null) {
                // The original connect error is reported whether the disconnect succeeds or fails.
                // The disconnect's own error is dropped in favour of the first failure.
                mService.disconnect().subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        mConnectSubscriber.onError(throwable);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable disconnectError) {
                        mConnectSubscriber.onError(throwable);
                    }
                });
            } else {
                // With no service there is nothing to tear down, so the error goes straight to the
                // subscriber.
                mConnectSubscriber.onError(throwable);
            }
        }
    };

    /**
     * Second step of connect: once the service reports the link is up, the PIN is written before
     * the caller is told anything.
     */
    private Action1<Void> mConnectOnNext = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            // Writes mPinCode as an integer to the PIN_CODE characteristic. Its answer goes to
            // mClockWriteOnNext, and any failure goes to mConnectOnError, which disconnects.
            CalimaRequestIntegerWrite request = new CalimaRequestIntegerWrite(Param.PIN_CODE.getServiceUuid(), Param.PIN_CODE.getCharacteristicUuid(), mPinCode, 20);
            mService.request(request).subscribe(mClockWriteOnNext, mConnectOnError);
        }
    };

    /**
     * Builds the service for the given address and seeds the parameter maps. Nothing is sent to
     * the device until connect is subscribed.
     */
    public SkyDevice(Context context, String type, String address, int pinCode) {
        super(type, new CalimaService(context, address));
        numSlot = 0;
        // Concurrent maps, because read handlers write into mParams from the service's callbacks
        // while callers may read or stage values.
        mParams = new ConcurrentHashMap<>();
        mUpdatedParams = new ConcurrentHashMap<>();
        mPinCode = pinCode;

        // Add all params to map with zero value
        for (Param param : Param.values()) {
            mParams.put(param.getName(), 0);
        }
    }

    @Override
    public Observable<Void> connect() {
        // Lazy: the link is opened only when the returned Observable is subscribed, and each new
        // subscription starts another attempt.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // Saved in a field because the callbacks that finish the connect are shared
                // members, not closures over this subscriber.
                mConnectSubscriber = subscriber;
                // Marked connected as soon as the attempt starts. mConnectOnError clears the flag
                // again if either step fails.
                mIsConnected = true;
                mService.connect().subscribe(mConnectOnNext, mConnectOnError);
            }
        });
    }

    @Override
    public Observable<Void> connectionState() {
        // Passes the service's connection-state stream through unchanged.
        return mService.connectionState();
    }

    @Override
    public Observable<Void> disconnect() {
        // Unlike connect, this clears the flag at call time, even if the returned Observable is
        // never subscribed.
        mIsConnected = false;
        return mService.disconnect();
    }

    /**
     * Returns the last known value, or an empty string for a name that is not a key. A name that
     * has never been read still holds the Integer zero from the constructor.
     */
    @Override
    public Object getParam(String param) {
        if (mParams.containsKey(param) && null != mParams.get(param)) {
            return mParams.get(param);
        } else {
            return "";
        }
    }

    /**
     * Typed lookup; unknown names give null. clazz.cast throws ClassCastException when the stored
     * type differs. For example, asking for a String under device_name before that name has been
     * read fails, because it still holds Integer zero.
     */
    @Override
    public <T> T getParam(String param, Class<T> clazz) {
        if (mParams.containsKey(param) && null != mParams.get(param)) {
            return clazz.cast(mParams.get(param));
        } else {
            return null;
        }
    }

    /**
     * Stages a change without sending it. Names that are not keys of mParams are dropped silently,
     * and a null value makes ConcurrentHashMap throw NullPointerException. Staging the same name
     * twice keeps only the last value.
     */
    @Override
    public void setParam(String param, Object value) {
        if (mParams.containsKey(param)) {
            mUpdatedParams.put(param, value);
        }
    }

    /**
     * Refreshes one parameter from the device. For a field of a packed record, the whole record is
     * read and all the fields its handler stores are refreshed.
     */
    @Override
    public Observable<Void> updateParam(final String param) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // Resets the shared progress state so that the single answer from the read below
                // completes this update.
                mUpdateParamsSubscriber = subscriber;
                mNumberOfParamsUpdated = 0;
                mNumberOfParamsToUpdate = 1;

                // Only the names tested below start a read. Any other name starts nothing, so the
                // subscriber receives no event; this includes record fields such as HUMIDITY_LEVEL
                // or BOOST_FAN_SPEED, whose record is reached only through its active flag.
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
                } else if (param.equals(Param.SOFTWARE_REVISION.getName())) {
                    updateSoftwareRevision();
                } else if (param.equals(Param.FAN_DESCRIPTION.getName())) {
                    updateFanDescription();
                } else if (param.equals(Param.STATUS.getName())) {
                    updateStatus();
                }  else if (param.equals(Param.FACTORY_SETTINGS_CHANGED.getName())) {
                    updateFactorySettingsChanged();
                }  else if (param.equals(Param.MODE.getName())) {
                    updateMode();
                } else if (param.equals(Param.SENSOR_DATA_FAN_SPEED.getName())) {
                    updateSensorData();
                } else if (param.equals(Param.TIME_FUNCTIONS_ACTIVE.getName())) {
                    updateTimerFunction();
                } else if (param.equals(Param.HUMIDITY_ACTIVE.getName())) {
                    updateHumidityFunction();
                } else if (param.equals(Param.CONSTANT_OPERATION_ACTIVE.getName())) {
                    updateConstantOperationFunction();
                } else if (param.equals(Param.PRESENCE_ACTIVE.getName())) {
                    updatePresenceAndGasFunction();
                } else if (param.equals(Param.AUTOMATIC_CYCLES_ACTIVE.getName())) {
                    updateAutomaticFunction();
                } else if (param.equals(Param.PAUSE_ACTIVE.getName())) {
                    updatePauseFunction();
                } else if (param.equals(Param.BOOST_ACTIVE.getName())) {
                    updateBoostFunction();
                }
            }
        });
    }

    /**
     * Refreshes the full parameter set. All fifteen reads are subscribed at once, and the
     * subscriber gets one null item and completion when the fifteenth answer arrives, in whatever
     * order the answers come back.
     */
    @Override
    public Observable<Void> updateParams() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // Side effects at subscription time, before any read is sent: slot-deletion data
                // in Control is cleared and setDevicePairedCalima is called with false.
                Control.getInstance().clearSlotDeletedData();
                SharedPreferencesManager.getInstance().setDevicePairedCalima(false);
                mUpdateParamsSubscriber= subscriber;
                mNumberOfParamsUpdated = 0;
                // Must equal the number of update calls below, which is fifteen. With a smaller
                // target completion fires early, and with a larger one it never fires.
                mNumberOfParamsToUpdate = 15;
                // Serial number, status, mode and the factory-settings flag are not part of this
                // batch; they are read only through updateParam.
                updateDeviceName();
                updateAppearance();
                updateHardwareRevision();
                updateSoftwareRevision();
                updateManufacturerName();
                updateModelNumber();
                updateFanDescription();
                updateTimerFunction();
                updateHumidityFunction();
                updateConstantOperationFunction();
                updatePresenceAndGasFunction();
                updateAutomaticFunction();
                updateBoostFunction();
                updatePauseFunction();
                updateSensorData();
            }
        });
    }

    /**
     * Writes staged changes. The work runs at call time, not on subscription. Requests are built,
     * staged values are merged into mParams and the staging map is cleared before the returned
     * Observable is subscribed, so mParams shows the new values even if a write later fails.
     */
    @Override
    public Observable<Void> programParams() {
        // Nothing staged means nothing to send; see the else branch.
        if (!mUpdatedParams.isEmpty()) {
            boolean shouldUpdateFanDescription, shouldUpdateMode, shouldUpdateTimerFunction, shouldUpdateHumidityFunction, shouldUpdateConstantOperationFunction, shouldUpdatePresenceAndGasFunction;
            boolean shouldUpdateAutomaticFunction, shouldUpdateBoostFunction, shouldUpdatePauseFunction, shouldUpdateFanTestFunction, shouldReset;
            shouldUpdateFanDescription = shouldUpdateMode = shouldUpdateTimerFunction = shouldUpdateHumidityFunction = shouldUpdateConstantOperationFunction = shouldUpdatePresenceAndGasFunction = false;
            shouldUpdateAutomaticFunction = shouldUpdateBoostFunction = shouldUpdatePauseFunction = shouldUpdateFanTestFunction = shouldReset = false;
            // Each staged name is compared with every Param. Names are unique, so at most one
            // Param matches and raises its record's flag. The flags make each record get written
            // once, however many of its fields were staged.
            for(Map.Entry<String, Object> entry: mUpdatedParams.entrySet()){
                for (Param param : Param.values()) {
                    if (param.getName().equals(entry.getKey())) {
                        // Several params share one characteristic and travel as one packed record.
                        // Staging any one field marks the whole record for rewrite, and the
                        // record's unstaged fields are filled from mParams below. The case strings
                        // must match the characteristic UUIDs in Param exactly, or that change
                        // gets no write. A staged name with no case here, such as a sensor field,
                        // FACTORY_SETTINGS_CHANGED or PIN_CODE, gets no write but is still copied
                        // into mParams at the end.
                        switch (param.getCharacteristicUuid()) {
                            case "b85fa07a-9382-4838-871c-81d045dcc2ff":
                                if (!shouldUpdateFanDescription) {
                                    shouldUpdateFanDescription = true;
                                }
                                break;
                            case "7c4adc0d-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdateMode) {
                                    shouldUpdateMode = true;
                                }
                                break;
                            case "7c4adc08-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdateFanTestFunction) {
                                    shouldUpdateFanTestFunction = true;
                                }
                                break;
                            case "7c4adc04-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdateTimerFunction) {
                                    shouldUpdateTimerFunction = true;
                                }
                                break;
                            case "7c4adc01-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdateHumidityFunction) {
                                    shouldUpdateHumidityFunction = true;
                                }
                                break;
                            case "7c4adc03-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdateConstantOperationFunction) {
                                    shouldUpdateConstantOperationFunction = true;
                                }
                                break;
                            case "7c4adc02-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdatePresenceAndGasFunction) {
                                    shouldUpdatePresenceAndGasFunction = true;
                                }
                                break;
                            case "7c4adc05-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdateAutomaticFunction) {
                                    shouldUpdateAutomaticFunction = true;
                                }
                                break;
                            case "7c4adc07-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdateBoostFunction) {
                                    shouldUpdateBoostFunction = true;
                                }
                                break;
                            case "7c4adc06-2f33-11e7-93ae-92361f002671":
                                if (!shouldUpdatePauseFunction) {
                                    shouldUpdatePauseFunction = true;
                                }
                                break;
                            case "ff5f7c4f-2606-4c69-b360-15aaea58ad5f":
                                if (!shouldReset) {
                                    shouldReset = true;
                                }
                                break;
                        }
                    }
                }
            }

            // Requests are added in this fixed order, whatever order the changes were staged in.
            // Each field takes its staged value if there is one, or else the last known value from
            // mParams.
            List<BaseRequest> updateRequests = new ArrayList<>();
            if (shouldUpdateFanDescription) {
                // The cast needs a String, so the description must have been read or staged as a
                // String before this runs.
                String fanDescriptionStr = (String) (mUpdatedParams.containsKey(Param.FAN_DESCRIPTION.getName()) ? mUpdatedParams.get(Param.FAN_DESCRIPTION.getName()) : mParams.get(Param.FAN_DESCRIPTION.getName()));
                updateRequests.add(new CalimaRequestStringWrite(Param.FAN_DESCRIPTION.getServiceUuid(), Param.FAN_DESCRIPTION.getCharacteristicUuid(), fanDescriptionStr));
            }
            if (shouldUpdateMode) {
                // Casting Object to int unboxes through Integer, so the mode must be held as an
                // Integer; the value seeded by the constructor already is one.
                int modeInt = (int) (mUpdatedParams.containsKey(Param.MODE.getName()) ? mUpdatedParams.get(Param.MODE.getName()) : mParams.get(Param.MODE.getName()));
                updateRequests.add(new CalimaRequestIntegerWrite(Param.MODE.getServiceUuid(), Param.MODE.getCharacteristicUuid(), modeInt, 17));
            }
            if (shouldUpdateFanTestFunction) {
                // Casting Object to byte or short unboxes through Byte or Short. Each record field
                // must therefore be held as exactly that boxed type, whether staged or read, and
                // any other type, Integer included, throws ClassCastException. The same holds for
                // every record below.
                byte active = (byte) (mUpdatedParams.containsKey(Param.FAN_TEST_ACTIVE.getName()) ? mUpdatedParams.get(Param.FAN_TEST_ACTIVE.getName()) : mParams.get(Param.FAN_TEST_ACTIVE.getName()));
                short fan_speed = (short) (mUpdatedParams.containsKey(Param.FAN_TEST_FANSPEED.getName()) ? mUpdatedParams.get(Param.FAN_TEST_FANSPEED.getName()) : mParams.get(Param.FAN_TEST_FANSPEED.getName()));
                updateRequests.add(new SkyRequestFanTestWrite(active, fan_speed));
            }
            if (shouldUpdateTimerFunction) {
                // Arguments follow the record's order: presence minutes, active flag, minutes, fan
                // speed. This is the same order UpdateParamsTimeDataOnNext stores them in.
                byte presenceTimeMin = (byte) (mUpdatedParams.containsKey(Param.TIME_FUNCTIONS_TIME_PRESENCE_MIN.getName()) ? mUpdatedParams.get(Param.TIME_FUNCTIONS_TIME_PRESENCE_MIN.getName()) : mParams.get(Param.TIME_FUNCTIONS_TIME_PRESENCE_MIN.getName()));
                byte timerFunctionActive = (byte) (mUpdatedParams.containsKey(Param.TIME_FUNCTIONS_ACTIVE.getName()) ? mUpdatedParams.get(Param.TIME_FUNCTIONS_ACTIVE.getName()) : mParams.get(Param.TIME_FUNCTIONS_ACTIVE.getName()));
                byte timerFunctionTime = (byte) (mUpdatedParams.containsKey(Param.TIME_FUNCTIONS_TIME_MIN.getName()) ? mUpdatedParams.get(Param.TIME_FUNCTIONS_TIME_MIN.getName()) : mParams.get(Param.TIME_FUNCTIONS_TIME_MIN.getName()));
                short timerFunctionFanSpeed = (short) (mUpdatedParams.containsKey(Param.TIME_FUNCTIONS_FAN_SPEED.getName()) ? mUpdatedParams.get(Param.TIME_FUNCTIONS_FAN_SPEED.getName()) : mParams.get(Param.TIME_FUNCTIONS_FAN_SPEED.getName()));
                updateRequests.add(new SkyDeviceRequestTimeWrite(presenceTimeMin, timerFunctionActive, timerFunctionTime, timerFunctionFanSpeed));

            }
            if (shouldUpdateHumidityFunction) {
                byte humidityFunctionActive = (byte) (mUpdatedParams.containsKey(Param.HUMIDITY_ACTIVE.getName()) ? mUpdatedParams.get(Param.HUMIDITY_ACTIVE.getName()) : mParams.get(Param.HUMIDITY_ACTIVE.getName()));
                byte humidityFunctionLevel = (byte) (mUpdatedParams.containsKey(Param.HUMIDITY_LEVEL.getName()) ? mUpdatedParams.get(Param.HUMIDITY_LEVEL.getName()) : mParams.get(Param.HUMIDITY_LEVEL.getName()));
                short humidityFunctionFanSpeed = (short) (mUpdatedParams.containsKey(Param.HUMIDITY_FAN_SPEED.getName()) ? mUpdatedParams.get(Param.HUMIDITY_FAN_SPEED.getName()) : mParams.get(Param.HUMIDITY_FAN_SPEED.getName()));
                updateRequests.add(new SkyDeviceRequestHumidityWrite(humidityFunctionActive, humidityFunctionLevel, humidityFunctionFanSpeed));
            }
            if (shouldUpdateConstantOperationFunction) {
                byte constantOperationFunctionActive = (byte) (mUpdatedParams.containsKey(Param.CONSTANT_OPERATION_ACTIVE.getName()) ? mUpdatedParams.get(Param.CONSTANT_OPERATION_ACTIVE.getName()) : mParams.get(Param.CONSTANT_OPERATION_ACTIVE.getName()));
                short constantOperationFunctionFanSpeed = (short) (mUpdatedParams.containsKey(Param.CONSTANT_OPERATION_FANSPEED.getName()) ? mUpdatedParams.get(Param.CONSTANT_OPERATION_FANSPEED.getName()) : mParams.get(Param.CONSTANT_OPERATION_FANSPEED.getName()));
                updateRequests.add(new SkyDeviceRequestConstantWrite(constantOperationFunctionActive, constantOperationFunctionFanSpeed));
            }
            if (shouldUpdatePresenceAndGasFunction) {
                // Passed positionally in the order PRESENCE_ACTIVE, PRESENCE_LEVEL,
                // PRESENCE_GAS_ACTIVE, PRESENCE_GAS_LEVEL, matching the order the presence handler
                // stores them. Go by the Param keys read here, not the local names.
                byte presenceLevel = (byte) (mUpdatedParams.containsKey(Param.PRESENCE_ACTIVE.getName()) ? mUpdatedParams.get(Param.PRESENCE_ACTIVE.getName()) : mParams.get(Param.PRESENCE_ACTIVE.getName()));
                byte presenceFanSpeed = (byte) (mUpdatedParams.containsKey(Param.PRESENCE_LEVEL.getName()) ? mUpdatedParams.get(Param.PRESENCE_LEVEL.getName()) : mParams.get(Param.PRESENCE_LEVEL.getName()));
                byte gasLevel = (byte) (mUpdatedParams.containsKey(Param.PRESENCE_GAS_ACTIVE.getName()) ? mUpdatedParams.get(Param.PRESENCE_GAS_ACTIVE.getName()) : mParams.get(Param.PRESENCE_GAS_ACTIVE.getName()));
                byte gasFanSpeed = (byte) (mUpdatedParams.containsKey(Param.PRESENCE_GAS_LEVEL.getName()) ? mUpdatedParams.get(Param.PRESENCE_GAS_LEVEL.getName()) : mParams.get(Param.PRESENCE_GAS_LEVEL.getName()));
                updateRequests.add(new SkyDeviceRequestPresenceGasWrite(presenceLevel, presenceFanSpeed, gasLevel, gasFanSpeed));
            }
            if (shouldUpdateAutomaticFunction) {
                // Active flag, hour, minute and fan speed, in the order
                // UpdateParamsAutomaticDataOnNext stores them.
                byte automaticFunctionActive = (byte) (mUpdatedParams.containsKey(Param.AUTOMATIC_CYCLES_ACTIVE.getName()) ? mUpdatedParams.get(Param.AUTOMATIC_CYCLES_ACTIVE.getName()) : mParams.get(Param.AUTOMATIC_CYCLES_ACTIVE.getName()));
                byte automaticFunctionTimeHr = (byte) (mUpdatedParams.containsKey(Param.AUTOMATIC_CYCLES_TIME_HR.getName()) ? mUpdatedParams.get(Param.AUTOMATIC_CYCLES_TIME_HR.getName()) : mParams.get(Param.AUTOMATIC_CYCLES_TIME_HR.getName()));
                byte automaticFunctionTimeMin = (byte) (mUpdatedParams.containsKey(Param.AUTOMATIC_CYCLES_TIME_MIN.getName()) ? mUpdatedParams.get(Param.AUTOMATIC_CYCLES_TIME_MIN.getName()) : mParams.get(Param.AUTOMATIC_CYCLES_TIME_MIN.getName()));
                short automaticFunctionFanSpeed = (short) (mUpdatedParams.containsKey(Param.AUTOMATIC_CYCLES_FANSPEED.getName()) ? mUpdatedParams.get(Param.AUTOMATIC_CYCLES_FANSPEED.getName()) : mParams.get(Param.AUTOMATIC_CYCLES_FANSPEED.getName()));
                updateRequests.add(new SkyDeviceRequestAutomaticWrite(automaticFunctionActive, automaticFunctionTimeHr, automaticFunctionTimeMin, automaticFunctionFanSpeed));
            }
            if (shouldUpdatePauseFunction) {
                // The pause record has two byte fields, the flag and the time, matching what the
                // pause handler stores.
                byte pauseActive = (byte) (mUpdatedParams.containsKey(Param.PAUSE_ACTIVE.getName()) ? mUpdatedParams.get(Param.PAUSE_ACTIVE.getName()) : mParams.get(Param.PAUSE_ACTIVE.getName()));
                byte pauseTime = (byte) (mUpdatedParams.containsKey(Param.PAUSE_TIME.getName()) ? mUpdatedParams.get(Param.PAUSE_TIME.getName()) : mParams.get(Param.PAUSE_TIME.getName()));
                updateRequests.add(new SkyDeviceRequestPauseWrite(pauseActive, pauseTime));
            }
            if (shouldUpdateBoostFunction) {
                // In the boost record, speed and time are shorts while the active flag is a byte.
                // A staged Integer for any of them fails the cast.
                byte boostActive = (byte) (mUpdatedParams.containsKey(Param.BOOST_ACTIVE.getName()) ? mUpdatedParams.get(Param.BOOST_ACTIVE.getName()) : mParams.get(Param.BOOST_ACTIVE.getName()));
                short boostFanSpeed = (short) (mUpdatedParams.containsKey(Param.BOOST_FAN_SPEED.getName()) ? mUpdatedParams.get(Param.BOOST_FAN_SPEED.getName()) : mParams.get(Param.BOOST_FAN_SPEED.getName()));
                short boostTime = (short) (mUpdatedParams.containsKey(Param.BOOST_FAN_TIME.getName()) ? mUpdatedParams.get(Param.BOOST_FAN_TIME.getName()) : mParams.get(Param.BOOST_FAN_TIME.getName()));
                updateRequests.add(new SkyDeviceRequestBoostWrite(boostActive, boostFanSpeed, boostTime));
            }

            // RESET has its own characteristic and, like MODE, is written as a plain integer. It
            // is always the last request in the batch.
            if (shouldReset) {
                byte resetValue = (byte) (mUpdatedParams.containsKey(Param.RESET.getName()) ? mUpdatedParams.get(Param.RESET.getName()) : mParams.get(Param.RESET.getName()));
                updateRequests.add(new CalimaRequestIntegerWrite(Param.RESET.getServiceUuid(), Param.RESET.getCharacteristicUuid(), resetValue, 17));
            }

            // Staged values overwrite mParams here, before the writes are sent. Because the
            // staging map is then cleared, a later programParams call does not resend these
            // changes if this batch fails.
            mParams.putAll(mUpdatedParams);
            mUpdatedParams.clear();
            // The whole list goes to the service as one batch. Every item it emits is mapped to a
            // null Void, so callers get null items and then completion or an error.
            return mService.request(updateRequests).map(new Func1<Object, Void>() {
                @Override
                public Void call(Object o) {
                    return null;
                }
            });
        } else {
            // With nothing staged, no request is sent, and the caller still gets one null item and
            // completion.
            return Observable.just(null);
        }
    }

    /**
     * Drops staged changes only. mParams is untouched, so getParam keeps returning the last known
     * values.
     */
    @Override
    public void discardParams() {
        mUpdatedParams.clear();
    }

    /**
     * Signals an error on subscription without contacting the device.
     */
    @Override
    public Observable<Void> writeConfig(String value, String param) {
        return Observable.error(new Exception("Not implemented."));
    }

    /**
     * Signals an error on subscription without contacting the device.
     */
    @Override
    public Observable<String> readConfig(String param) {
        return Observable.error(new Exception("Not implemented."));
    }

    /**
     * Each update method below sends one read and registers a handler that stores the result and
     * counts one answer, with errors going to mUpdateParamsOnError. They rely on
     * mUpdateParamsSubscriber being set, and they are called only from inside updateParam and
     * updateParams.
     */
    private void updateDeviceName() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.DEVICE_NAME.getServiceUuid(), Param.DEVICE_NAME.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.DEVICE_NAME.getName()), mUpdateParamsOnError);
    }


    /**
     * Appearance is read through the string request and string handler, and is stored as text.
     */
    private void updateAppearance() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.APPEARANCE.getServiceUuid(), Param.APPEARANCE.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.APPEARANCE.getName()), mUpdateParamsOnError);
    }

    private void updateManufacturerName() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.MANUFACTURER_NAME.getServiceUuid(), Param.MANUFACTURER_NAME.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.MANUFACTURER_NAME.getName()), mUpdateParamsOnError);
    }

    private void updateModelNumber() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.MODEL_NUMBER.getServiceUuid(), Param.MODEL_NUMBER.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.MODEL_NUMBER.getName()), mUpdateParamsOnError);
    }

    /**
     * Not part of the updateParams batch; it is reached only through updateParam.
     */
    private void updateSerialNumber() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.SERIAL_NUMBER.getServiceUuid(), Param.SERIAL_NUMBER.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.SERIAL_NUMBER.getName()), mUpdateParamsOnError);
    }

    private void updateHardwareRevision() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.HARDWARE_REVISION.getServiceUuid(), Param.HARDWARE_REVISION.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.HARDWARE_REVISION.getName()), mUpdateParamsOnError);
    }

    private void updateSoftwareRevision() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.SOFTWARE_REVISION.getServiceUuid(), Param.SOFTWARE_REVISION.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.SOFTWARE_REVISION.getName()), mUpdateParamsOnError);
    }

    private void updateFanDescription() {
        CalimaRequestStringRead readRequest = new CalimaRequestStringRead(Param.FAN_DESCRIPTION.getServiceUuid(), Param.FAN_DESCRIPTION.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsStringOnNext(Param.FAN_DESCRIPTION.getName()), mUpdateParamsOnError);
    }

    /**
     * Read as an integer and stored under STATUS by the integer handler. Only updateParam reaches
     * it.
     */
    private void updateStatus() {
        CalimaRequestIntegerRead readRequest = new CalimaRequestIntegerRead(Param.STATUS.getServiceUuid(), Param.STATUS.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsIntegerOnNext(Param.STATUS.getName()), mUpdateParamsOnError);
    }

    /**
     * One read fills five sensor names through UpdateParamsSensorDataOnNext and counts as a single
     * answer.
     */
    private void updateSensorData() {
        SkyDeviceRequestSensorDataRead readRequest = new SkyDeviceRequestSensorDataRead();
        mService.request(readRequest).subscribe(new UpdateParamsSensorDataOnNext(), mUpdateParamsOnError);
    }

    /**
     * Reads the timer record. Its handler stores four fields and counts them as one answer.
     */
    private void updateTimerFunction() {
        SkyDeviceRequestTimeRead readRequest = new SkyDeviceRequestTimeRead();
        mService.request(readRequest).subscribe(new UpdateParamsTimeDataOnNext(), mUpdateParamsOnError);
    }

    private void updateFactorySettingsChanged() {
        CalimaRequestIntegerRead readRequest = new CalimaRequestIntegerRead(Param.FACTORY_SETTINGS_CHANGED.getServiceUuid(), Param.FACTORY_SETTINGS_CHANGED.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsIntegerOnNext(Param.FACTORY_SETTINGS_CHANGED.getName()), mUpdateParamsOnError);
    }

    /**
     * Mode is refreshed only through updateParam; updateParams leaves it at its last value.
     */
    private void updateMode() {
        CalimaRequestIntegerRead readRequest = new CalimaRequestIntegerRead(Param.MODE.getServiceUuid(), Param.MODE.getCharacteristicUuid());
        mService.request(readRequest).subscribe(new UpdateParamsIntegerOnNext(Param.MODE.getName()), mUpdateParamsOnError);
    }

    /**
     * Each record read from here on counts as one answer toward mNumberOfParamsToUpdate, however
     * many fields its handler fills.
     */
    private void updateHumidityFunction() {
        SkyDeviceRequestHumidityRead readRequest = new SkyDeviceRequestHumidityRead();
        mService.request(readRequest).subscribe(new UpdateParamsHumidityDataOnNext(), mUpdateParamsOnError);
    }

    private void updatePresenceAndGasFunction() {
        SkyDeviceRequestPresenceGasRead readRequest = new SkyDeviceRequestPresenceGasRead();
        mService.request(readRequest).subscribe(new UpdateParamsPresenceAndGasDataOnNext(), mUpdateParamsOnError);
    }

    private void updateConstantOperationFunction() {
        SkyDeviceRequestConstantRead readRequest = new SkyDeviceRequestConstantRead();
        mService.request(readRequest).subscribe(new UpdateParamsConstantOperationDataOnNext(), mUpdateParamsOnError);
    }

    private void updateAutomaticFunction() {
        SkyDeviceRequestAutomaticRead readRequest = new SkyDeviceRequestAutomaticRead();
        mService.request(readRequest).subscribe(new UpdateParamsAutomaticDataOnNext(), mUpdateParamsOnError);
    }

    private void updatePauseFunction() {
        SkyDeviceRequestPauseRead readRequest = new SkyDeviceRequestPauseRead();
        mService.request(readRequest).subscribe(new UpdateParamsPauseDataOnNext(), mUpdateParamsOnError);
    }

    private void updateBoostFunction() {
        SkyDeviceRequestBoostRead readRequest = new SkyDeviceRequestBoostRead();
        mService.request(readRequest).subscribe(new UpdateParamsBoostDataOnNext(), mUpdateParamsOnError);
    }

    /**
     * Counts one answer and finishes the running update when the count reaches the target. For
     * example, updateParams sets the target to 15, so the fifteenth answer emits the null item and
     * completes; under updateParam the first answer does it. The >= test also fires for any answer
     * past the target.
     */
    private void addNumberOfParamsUpdated() {
        mNumberOfParamsUpdated++;
        if (mNumberOfParamsUpdated >= mNumberOfParamsToUpdate) {
            mUpdateParamsSubscriber.onNext(null);
            mUpdateParamsSubscriber.onCompleted();
        }
    }


    /*Void methods*/
    private void updateClock() {
    }

    private void updateHeatLvl() {
    }

    private void updateSlotData() {
    }

    private void updateSlotDataRead() {
    }

    /**
     * Handler for string reads: it stores the text under the name it was built with, then counts
     * one answer.
     */
    class UpdateParamsStringOnNext implements Action1<String> {
        private String name;

        public UpdateParamsStringOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(String param) {
            // Replaces the seeded Integer zero with a String, after which getParam(name,
            // String.class) succeeds.
            mParams.put(name, param);
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }


    /**
     * Handler for integer reads. Besides storing the value, it copies it into totalSlots when
     * built for the name number_of_slots.
     */
    class UpdateParamsIntegerOnNext implements Action1<Integer> {
        private String name;
        private String totalSlotStr = "number_of_slots";

        public UpdateParamsIntegerOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(Integer param) {
            // Stored as an Integer, the type programParams expects when it casts MODE back to int.
            mParams.put(name, param);
            if (name.equals(totalSlotStr))
                totalSlots = param;
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Handler for the boost record. It stores the active flag, fan speed and minutes under the
     * three BOOST names, which are the same fields programParams reads back when it writes boost.
     */
    class UpdateParamsBoostDataOnNext implements Action1<SkyDeviceBoost> {

        @Override
        public void call(SkyDeviceBoost data) {
            mParams.put(Param.BOOST_ACTIVE.getName(), data.getBoostActive());
            mParams.put(Param.BOOST_FAN_SPEED.getName(), data.getFanSpeed());
            mParams.put(Param.BOOST_FAN_TIME.getName(), data.getBoostMin());
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the pause flag and minutes. Together they form the pause record that programParams
     * rewrites.
     */
    class UpdateParamsPauseDataOnNext implements Action1<SkyDevicePause> {

        @Override
        public void call(SkyDevicePause data) {
            mParams.put(Param.PAUSE_ACTIVE.getName(), data.getPauseActive());
            mParams.put(Param.PAUSE_TIME.getName(), data.getPauseMin());
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the four automatic-cycle fields in the order programParams passes them back to the
     * write request.
     */
    class UpdateParamsAutomaticDataOnNext implements Action1<SkyDeviceAutomatic> {

        @Override
        public void call(SkyDeviceAutomatic data) {
            mParams.put(Param.AUTOMATIC_CYCLES_ACTIVE.getName(), data.getAutomatictimeActive());
            mParams.put(Param.AUTOMATIC_CYCLES_TIME_HR.getName(), data.getAutomaticHour());
            mParams.put(Param.AUTOMATIC_CYCLES_TIME_MIN.getName(), data.getAutomaticTimeMin());
            mParams.put(Param.AUTOMATIC_CYCLES_FANSPEED.getName(), data.getFanSpeed());
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the constant-operation flag and fan speed that make up its record.
     */
    class UpdateParamsConstantOperationDataOnNext implements Action1<SkyDeviceConstantSpeed> {

        @Override
        public void call(SkyDeviceConstantSpeed data) {
            mParams.put(Param.CONSTANT_OPERATION_ACTIVE.getName(), data.getConstantOperationActive());
            mParams.put(Param.CONSTANT_OPERATION_FANSPEED.getName(), data.getConstantOperationFanSpeed());
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the four presence and gas fields. programParams writes them back in this same order.
     */
    class UpdateParamsPresenceAndGasDataOnNext implements Action1<SkyDevicePresenceGas> {

        @Override
        public void call(SkyDevicePresenceGas data) {
            mParams.put(Param.PRESENCE_ACTIVE.getName(), data.getPresenceActive());
            mParams.put(Param.PRESENCE_LEVEL.getName(), data.getPresenceLvl());
            mParams.put(Param.PRESENCE_GAS_ACTIVE.getName(), data.getGasActive());
            mParams.put(Param.PRESENCE_GAS_LEVEL.getName(), data.getGasLvl());

            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the humidity flag, level and fan speed that make up its record.
     */
    class UpdateParamsHumidityDataOnNext implements Action1<SkyDeviceHumidity> {

        @Override
        public void call(SkyDeviceHumidity data) {
            mParams.put(Param.HUMIDITY_ACTIVE.getName(), data.getHumidityActive());
            mParams.put(Param.HUMIDITY_LEVEL.getName(), data.getHumidityLvl());
            mParams.put(Param.HUMIDITY_FAN_SPEED.getName(), data.getFanSpeed());
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the four timer fields under the TIME_FUNCTIONS names, matching the argument order of
     * the timer write.
     */
    class UpdateParamsTimeDataOnNext implements Action1<SkyDeviceTime> {

        @Override
        public void call(SkyDeviceTime data) {
            mParams.put(Param.TIME_FUNCTIONS_TIME_PRESENCE_MIN.getName(), data.getPresenceTimeMin());
            mParams.put(Param.TIME_FUNCTIONS_ACTIVE.getName(), data.getTimeActive());
            mParams.put(Param.TIME_FUNCTIONS_TIME_MIN.getName(), data.getTimeMin());
            mParams.put(Param.TIME_FUNCTIONS_FAN_SPEED.getName(), data.getFanSpeed());
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores five of the ten sensor names. Light level, reference level, minimum active,
     * temperature and error are not set here and keep whatever mParams already held.
     */
    class UpdateParamsSensorDataOnNext implements Action1<SkyDeviceSensor> {

        @Override
        public void call(SkyDeviceSensor data) {
            mParams.put(Param.SENSOR_DATA_TRIGGER1.getName(), data.getTrigger1());
            mParams.put(Param.SENSOR_DATA_TRIGGER2.getName(), data.getTrigger2());
            mParams.put(Param.SENSOR_DATA_HUMIDITY.getName(), data.getHumidityLvl());
            mParams.put(Param.SENSOR_DATA_GAS_LVL.getName(), data.getGasLvl());
            mParams.put(Param.SENSOR_DATA_FAN_SPEED.getName(), data.getFanSpeed());
            SkyDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Maps each parameter name to the service and characteristic UUIDs it is read and written
     * through. Names must stay unique, because the maps and programParams match on them. Names
     * that share a characteristic UUID form one record that is read and written together.
     */
    public enum Param {
        DEVICE_NAME("device_name", "00001800-0000-1000-8000-00805f9b34fb", "00002a00-0000-1000-8000-00805f9b34fb"),
        APPEARANCE("appearance", "00001800-0000-1000-8000-00805f9b34fb", "00002a01-0000-1000-8000-00805f9b34fb"),
        MANUFACTURER_NAME("manufacturer_name", "0000180a-0000-1000-8000-00805f9b34fb", "00002a29-0000-1000-8000-00805f9b34fb"),
        MODEL_NUMBER("model_number", "0000180a-0000-1000-8000-00805f9b34fb", "00002a24-0000-1000-8000-00805f9b34fb"),
        SERIAL_NUMBER("serial_number", "0000180a-0000-1000-8000-00805f9b34fb", "00002a25-0000-1000-8000-00805f9b34fb"),
        HARDWARE_REVISION("hardware_revision", "0000180a-0000-1000-8000-00805f9b34fb", "00002a27-0000-1000-8000-00805f9b34fb"),
        SOFTWARE_REVISION("software_revision", "0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb"),
        PIN_CODE("pin_code", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "4cad343a-209a-40b7-b911-4d9b3df569b2"),
        PIN_CONFIRMATION("pin_confirmation", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "d1ae6b70-ee12-4f6d-b166-d2063dcaffe1"),
        FAN_DESCRIPTION("fan_description","e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "b85fa07a-9382-4838-871c-81d045dcc2ff"),
        STATUS("status", "1a46a853-e5ed-4696-bac0-70e346884a26", "25a824ad-3021-4de9-9f2f-60cf8d17bded"),
        /**
         * All ten sensor names share one characteristic, so they come back as a single record
         * read.
         */
        SENSOR_DATA_TRIGGER1("sensor_data_trigger1", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_TRIGGER2("sensor_data_trigger2", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_HUMIDITY("sensor_data_humidity", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_GAS_LVL("sensor_data_gas_level", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_LIGHT_LVL("sensor_data_light_level", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_FAN_SPEED("sensor_data_fan_speed", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_REF_LVL("sensor_data_ref_level", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_MIN_ACTIVE("sensor_data_min_active", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_TEMP("sensor_data_temp", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_ERROR("sensor_data_error", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        /**
         * From here the records are grouped by characteristic UUID, and the switch in
         * programParams must list the same strings for a record to be written.
         */
        HUMIDITY_ACTIVE("humidity_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc01-2f33-11e7-93ae-92361f002671"),
        HUMIDITY_LEVEL("humidity_level", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc01-2f33-11e7-93ae-92361f002671"),
        HUMIDITY_FAN_SPEED("humidity_fanSpeed", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc01-2f33-11e7-93ae-92361f002671"),
        PRESENCE_ACTIVE("presence_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc02-2f33-11e7-93ae-92361f002671"),
        PRESENCE_LEVEL("presence_level", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc02-2f33-11e7-93ae-92361f002671"),
        PRESENCE_GAS_ACTIVE("presence_gas_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc02-2f33-11e7-93ae-92361f002671"),
        PRESENCE_GAS_LEVEL("presence_gas_level", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc02-2f33-11e7-93ae-92361f002671"),
        CONSTANT_OPERATION_ACTIVE("constant_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc03-2f33-11e7-93ae-92361f002671"),
        CONSTANT_OPERATION_FANSPEED("constant_fanSpeed", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc03-2f33-11e7-93ae-92361f002671"),
        TIME_FUNCTIONS_TIME_PRESENCE_MIN("time_functions_time_presence_min", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc04-2f33-11e7-93ae-92361f002671"),
        TIME_FUNCTIONS_ACTIVE("time_functions_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc04-2f33-11e7-93ae-92361f002671"),
        TIME_FUNCTIONS_TIME_MIN("time_functions_time_min", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc04-2f33-11e7-93ae-92361f002671"),
        TIME_FUNCTIONS_FAN_SPEED("time_functions_fan_speed", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc04-2f33-11e7-93ae-92361f002671"),
        AUTOMATIC_CYCLES_ACTIVE("automatic_cycles_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc05-2f33-11e7-93ae-92361f002671"),
        AUTOMATIC_CYCLES_TIME_HR("automatic_cycles_time_hr", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc05-2f33-11e7-93ae-92361f002671"),
        AUTOMATIC_CYCLES_TIME_MIN("automatic_cycles_time_min", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc05-2f33-11e7-93ae-92361f002671"),
        AUTOMATIC_CYCLES_FANSPEED("automatic_cycles_fanSpeed", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc05-2f33-11e7-93ae-92361f002671"),
        BOOST_ACTIVE("boost_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc07-2f33-11e7-93ae-92361f002671"),
        BOOST_FAN_SPEED("boost_fan_speed", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc07-2f33-11e7-93ae-92361f002671"),
        BOOST_FAN_TIME("boost_time", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc07-2f33-11e7-93ae-92361f002671"),
        PAUSE_ACTIVE("pause_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc06-2f33-11e7-93ae-92361f002671"),
        PAUSE_TIME("pause_time", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc06-2f33-11e7-93ae-92361f002671"),
        FAN_TEST_ACTIVE("fan_test_active", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc08-2f33-11e7-93ae-92361f002671"),
        FAN_TEST_FANSPEED("fan_test_fanSpeed", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc08-2f33-11e7-93ae-92361f002671"),
        /**
         * FACTORY_SETTINGS_CHANGED and RESET each have their own characteristic; only RESET has a
         * write case in programParams.
         */
        FACTORY_SETTINGS_CHANGED("factory_settings_changed", "c119e858-0531-4681-9674-5a11f0e53bb4", "63b04af9-24c0-4e5d-a69c-94eb9c5707b4"),
        MODE("mode", "c119e858-0531-4681-9674-5a11f0e53bb4", "7c4adc0d-2f33-11e7-93ae-92361f002671"),
        RESET("reset", "c119e858-0531-4681-9674-5a11f0e53bb4", "ff5f7c4f-2606-4c69-b360-15aaea58ad5f");

        private String name;
        private String serviceUuid;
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

    /**
     * Names for values kept outside the device map. None is a key of mParams, so getParam returns
     * an empty string for them and setParam drops them.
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
}

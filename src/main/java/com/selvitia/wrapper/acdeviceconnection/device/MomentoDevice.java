/*
 * Represents one Bluetooth LE device reached through a CalimaService. It keeps a cache of readable
 * values keyed by the names in Param, plus a separate map of values staged for writing. connect()
 * chains the service connection, a PIN write and a clock write, and completes its subscriber only
 * when all three succeed; on any failure it disconnects and reports the error. updateParams() and
 * updateParam() send read requests whose callbacks store results in the cache and bump a shared
 * counter until the expected count is reached. setParam() stages values, programParams() groups
 * staged names by characteristic UUID into write requests and merges them into the cache, and
 * discardParams() drops them. The connect and update subscribers are single fields, so each flow
 * expects one run at a time.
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
import com.selvitia.wrapper.acdeviceconnection.request.MomentoRequestCalimaSyncWrite;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoRequestCloclWrite;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoRequestSensorDataRead;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoRequestSlotDataRead;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoRequestSlotDataWrite;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseHeatLvl;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseHeatLvlRead;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseHeatLvlWrite;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseSensorData;
import com.selvitia.wrapper.acdeviceconnection.request.MomentoResponseSlotData;
import com.selvitia.wrapper.acdeviceconnection.service.CalimaService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class MomentoDevice extends BaseDevice {
    public static final String TYPE = "10";

    /**
     * Each constant ties a cache key (name) to the GATT service and characteristic UUIDs used to
     * read or write it. The first seven use the Bluetooth base UUID with the assigned 16-bit
     * numbers of the Generic Access and Device Information services. The names double as keys in
     * mParams and mUpdatedParams, and the constructor seeds each one with 0.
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
        /**
         * FAN_DESCRIPTION and BLE_ADDRESS share one characteristic, so in programParams staging
         * either one raises the fan description flag.
         */
        FAN_DESCRIPTION("fan_description", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "b85fa07a-9382-4838-871c-81d045dcc2ff"),
        BLE_ADDRESS("ble_address", "e6834e4b-7b3a-48e6-91e4-f1d005f564d3", "b85fa07a-9382-4838-871c-81d045dcc2ff"),

        STATUS("status", "1a46a853-e5ed-4696-bac0-70e346884a26", "25a824ad-3021-4de9-9f2f-60cf8d17bded"),
        /**
         * The five sensor entries share one characteristic, and a single sensor read in
         * updateSensorData fills all five keys from one response.
         */
        SENSOR_DATA_BUTTON("sensor_data_button", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_FREQUENCY("sensor_data_frequency", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_TRIGGERS("sensor_data_triggers", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_TEMPERATURE("sensor_data_temperature", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        SENSOR_DATA_CALIMA_SYNC("sensor_data_calima_sync", "1a46a853-e5ed-4696-bac0-70e346884a26", "528b80e8-c47a-4c0a-bdf1-916a7748f412"),
        
        /**
         * The seven slot entries share one characteristic. Staging any of them makes programParams
         * send one slot write carrying all seven, with unstaged fields taken from the cache.
         */
        SLOT_DATA_SLOTNUM("slot_data_slotnum", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430508-d8c7-11e6-88f3-8fb4792b4153"),
        SLOT_DATA_ACTIVE("slot_data_active", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430508-d8c7-11e6-88f3-8fb4792b4153"),
        SLOT_DATA_WEEKDAYS("slot_data_weekdays", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430508-d8c7-11e6-88f3-8fb4792b4153"),
        SLOT_DATA_STARTHOUR("slot_data_starthour", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430508-d8c7-11e6-88f3-8fb4792b4153"),
        SLOT_DATA_STARTMIN("slot_data_startmin", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430508-d8c7-11e6-88f3-8fb4792b4153"),
        SLOT_DATA_ENDHOUR("slot_data_endhour", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430508-d8c7-11e6-88f3-8fb4792b4153"),
        SLOT_DATA_VISIBLE("slot_data_visible", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430508-d8c7-11e6-88f3-8fb4792b4153"),

        /**
         * The sync entries likewise share one characteristic and go out together as one
         * MomentoRequestCalimaSyncWrite.
         */
        CALIMA_SYNC_ACTIVATED("calima_sync_activated", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430504-d8c7-11e6-88f3-8fb4792b4153"),
        CALIMA_SYNC_BT_ADD("calima_sync_bt_add", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430504-d8c7-11e6-88f3-8fb4792b4153"),
        CALIMA_SYNC_STATUS("calima_sync_status", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430504-d8c7-11e6-88f3-8fb4792b4153"),
        CALIMA_SYNC_RSSI("calima_sync_rssi", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430504-d8c7-11e6-88f3-8fb4792b4153"),
        CALIMA_SYNC_PINCODE("calima_sync_pincode", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430504-d8c7-11e6-88f3-8fb4792b4153"),
        /**
         * programParams matches this characteristic string exactly; when this name is staged, it
         * clears Control data and reissues the slot reads instead of adding a write.
         */
        SLOT_DATA_UPDATE("slot_data_update", "75430500-d8c7-11e6-88f3-8fb4792b4153", "7543050311-d8c7-11e6-88f3-8fb4792b4153"),

        FACTORY_SETTINGS_CHANGED("factory_settings_changed", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430501-d8c7-11e6-88f3-8fb4792b4153"),
        NUMBER_OF_SLOTS("number_of_slots", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430506-d8c7-11e6-88f3-8fb4792b4153"),
        HEATING_LEVEL("heating_level", "75430500-d8c7-11e6-88f3-8fb4792b4153", "75430503-d8c7-11e6-88f3-8fb4792b4153"),
        MODE("mode", "75430500-d8c7-11e6-88f3-8fb4792b4153", "7543050e-d8c7-11e6-88f3-8fb4792b4153"),
        RESET("reset", "75430500-d8c7-11e6-88f3-8fb4792b4153", "7543050c-d8c7-11e6-88f3-8fb4792b4153");


        /**
         * Key used in the cache maps and compared with the strings passed to getParam, setParam
         * and updateParam.
         */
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
     * Names kept apart from Param. The constructor does not seed them, so setParam ignores them
     * and getParam(String) returns an empty string for them.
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

    private static final String TAG = "MomentoDevice";
    private static final int TIMEOUT_SECONDS = 25;
    /**
     * Progress counter for UpdateParamsSlotDataReadOnNext. It only ever increases, so the loop
     * there stops for good once it reaches totalSlots.
     */
    private int numSlot = 0;
    /**
     * Copied from the number_of_slots read in UpdateParamsIntegerOnNext; it stays 0 until that
     * read arrives.
     */
    private int totalSlots;

    /**
     * Integer sent to the PIN characteristic as the first step after the service connects.
     */
    private int mPinCode;
    /**
     * Cache of last known values, read by getParam and written from request callbacks and by
     * programParams. As a ConcurrentHashMap it refuses null values, so storing a null response
     * value would throw.
     */
    private Map<String, Object> mParams = new ConcurrentHashMap<>();
    /**
     * Values staged by setParam and not yet sent. programParams merges them into mParams and
     * clears them; discardParams clears them without sending.
     */
    private Map<String, Object> mUpdatedParams = new ConcurrentHashMap<>();
    /**
     * Subscriber of the connect() in progress. Each step of the connect chain reports to it, so a
     * new connect() replaces the one before.
     */
    private Subscriber<? super Void> mConnectSubscriber;
    /**
     * Subscriber of the running updateParams() or updateParam(); addNumberOfParamsUpdated and
     * mUpdateParamsOnError report to it.
     */
    private Subscriber<? super Void> mUpdateParamsSubscriber;
    /**
     * Number of results that must arrive before the update subscriber completes: 15 for
     * updateParams, 1 for updateParam.
     */
    private int mNumberOfParamsToUpdate;
    private int mNumberOfParamsUpdated;

    /**
     * Any single read failure ends the update flow with that error, without waiting for the other
     * reads.
     */
    private Action1<Throwable> mUpdateParamsOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            mUpdateParamsSubscriber.onError(throwable);
        }
    };

    /**
     * Final step of the connect chain: once the clock write is acknowledged, the connect
     * subscriber gets one null item and completes.
     */
    private Action1<CalimaResponseWrite> mClockWriteOnNext = new Action1<CalimaResponseWrite>() {
        @Override
        public void call(CalimaResponseWrite calimaResponseWrite) {
            mConnectSubscriber.onNext(null);
            mConnectSubscriber.onCompleted();
        }
    };

    /**
     * Stores a string read under its key and counts it toward the running update.
     */
    class UpdateParamsStringOnNext implements Action1<String> {
        private String name;

        public UpdateParamsStringOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(String param) {
            mParams.put(name, param);
            addNumberOfParamsUpdated();
        }
    }

    /**
     * Shared error handler for every connect step. It clears mIsConnected. When a service exists,
     * it disconnects first and then forwards the original error, whether the disconnect emits an
     * item or fails, so the caller sees the cause rather than a disconnect error.
     */
    private Action1<Throwable> mConnectOnError = new Action1<Throwable>() {
        @Override
        public void call(final Throwable throwable) {
            mIsConnected = false;

            if (mService != null) {
                mService.disconnect().subscribe(new Action1<Void>() {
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

    private Action1<CalimaResponseWrite> mPinWriteOnNext = new Action1<CalimaResponseWrite>() {
        @Override
        public void call(final CalimaResponseWrite calimaResponseWrite) {
            // Takes the local time at the moment the PIN write is acknowledged, so the clock is
            // set just before connect completes.
            Calendar calendar = Calendar.getInstance();

            // Calendar counts Sunday as 1 through Saturday as 7. Subtracting 1 and mapping 0 to 7
            // gives Monday 1 through Sunday 7. For example, Sunday gives 1 - 1 = 0, which becomes
            // 7, and Wednesday gives 4 - 1 = 3.
            int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            if (day == 0) {
                day = 7;
            }

            byte bDay = (byte)day;
            // Hours 0 to 23 and minutes and seconds 0 to 59 all fit in a signed byte, so these
            // casts lose nothing.
            byte bHour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
            byte bMin = (byte)calendar.get(Calendar.MINUTE);
            byte bSec = (byte)calendar.get(Calendar.SECOND);

            MomentoRequestCloclWrite request = new MomentoRequestCloclWrite(bDay, bHour, bMin, bSec);
            // A failure of the clock write goes through mConnectOnError, like the earlier steps.
            mService.request(request).subscribe(mClockWriteOnNext, mConnectOnError);
        }
    };

    /**
     * Stores an integer read under its key and counts it; the number_of_slots read also updates
     * totalSlots.
     */
    class UpdateParamsIntegerOnNext implements Action1<Integer> {
        private String name;
        /**
         * Same string as Param.NUMBER_OF_SLOTS.getName(); used to recognise the slot-count read.
         */
        private String totalSlotStr = "number_of_slots";

        public UpdateParamsIntegerOnNext(String name) {
            this.name = name;
        }

        @Override
        public void call(Integer param) {
            mParams.put(name, param);
            if (name.equals(totalSlotStr)) {
                totalSlots = param.intValue();
            }
            addNumberOfParamsUpdated();
        }
    }

    /**
     * One sensor read fills the five sensor keys and counts as a single result, matching the one
     * updateSensorData call in updateParams.
     */
    class UpdateParamsSensorDataOnNext implements Action1<MomentoResponseSensorData> {
        @Override
        public void call(MomentoResponseSensorData response) {
            mParams.put(Param.SENSOR_DATA_BUTTON.getName(), response.getbutton());
            mParams.put(Param.SENSOR_DATA_FREQUENCY.getName(), response.getfrequency());
            MomentoDevice.this.mParams.put(Param.SENSOR_DATA_TRIGGERS.getName(), response.gettrigger());
            MomentoDevice.this.mParams.put(Param.SENSOR_DATA_TEMPERATURE.getName(), response.gettemperature());
            MomentoDevice.this.mParams.put(Param.SENSOR_DATA_CALIMA_SYNC.getName(), response.getcalimaSync());
            MomentoDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * For each slot not yet counted by numSlot, it copies the same response's fields into the
     * shared slot keys, so only the last copy remains, and then runs updateSlotData, which issues
     * slot reads and bumps the counter itself. With totalSlots 4 and numSlot 0 it loops four times
     * and leaves numSlot at 4; later calls skip the loop until totalSlots grows. The closing
     * increment is added either way.
     */
    class UpdateParamsSlotDataReadOnNext implements Action1<MomentoResponseSlotData> {
        @Override
        public void call(MomentoResponseSlotData response) {
            while (numSlot < totalSlots) {
                numSlot++;
                mParams.put(Param.SLOT_DATA_SLOTNUM.getName(), response.getSlotNum());
                mParams.put(Param.SLOT_DATA_ACTIVE.getName(), response.getActive());
                mParams.put(Param.SLOT_DATA_WEEKDAYS.getName(), response.getWeekdays());
                mParams.put(Param.SLOT_DATA_STARTHOUR.getName(), response.getStrHour());
                mParams.put(Param.SLOT_DATA_STARTMIN.getName(), response.getStrMin());
                mParams.put(Param.SLOT_DATA_ENDHOUR.getName(), response.getEndHour());
                MomentoDevice.this.mParams.put(Param.SLOT_DATA_VISIBLE.getName(), response.getEndMin());
                updateSlotData();
            }
            MomentoDevice.this.addNumberOfParamsUpdated();
        }
    }

    /**
     * Stores the heating level from its own read and counts one result.
     */
    class UpdateParamsHeatOnNext implements Action1<MomentoResponseHeatLvl> {
        @Override
        public void call(MomentoResponseHeatLvl response) {
            mParams.put(Param.HEATING_LEVEL.getName(), response.getheatingLevel());
            MomentoDevice.this.addNumberOfParamsUpdated();
        }

    }

    /**
     * First step after the service connects: writes the PIN, and on success mPinWriteOnNext moves
     * on to the clock write.
     */
    private Action1<Void> mConnectOnNext = new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
            CalimaRequestIntegerWrite calimaRequestIntegerWrite = new CalimaRequestIntegerWrite(Param.PIN_CODE.getServiceUuid(), Param.PIN_CODE.getCharacteristicUuid(), mPinCode, 20);
            mService.request(calimaRequestIntegerWrite).subscribe(mPinWriteOnNext, mConnectOnError);
        }
    };

    /**
     * Wraps a new CalimaService for the address and seeds every Param name with Integer 0, so each
     * Param key exists before any read. setParam relies on this to accept names, and the byte
     * fields in programParams fall back to that 0.
     */
    public MomentoDevice(Context context, String deviceName, String deviceAddress, int pinCode) {
        super(deviceName, new CalimaService(context, deviceAddress));
        mPinCode = pinCode;
        for (Param param : Param.values()) {
            mParams.put(param.getName(), 0);
        }
    }

    @Override
    public Observable<Void> connect() {
        // Work starts only on subscribe, and each subscription reruns the whole chain.
        // mIsConnected is set before the link is up and cleared again by mConnectOnError if a step
        // fails.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                mConnectSubscriber = subscriber;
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
        // The flag is cleared before the service disconnect is even subscribed, so it reads false
        // while disconnecting.
        mIsConnected = false;
        return mService.disconnect();
    }

    @Override
    public Object getParam(String s) {
        // Keys not in the cache, such as LocalParam names, give an empty string rather than null.
        if (mParams.containsKey(s) && mParams.get(s) != null) {
            return mParams.get(s);
        } else {
            return "";
        }
    }

    @Override
    public <T> T getParam(String s, Class<T> aClass) {
        if (mParams.containsKey(s) && mParams.get(s) != null) {
            // Class.cast throws ClassCastException if the cached value has another type, for
            // example when asking for String while the constructor's Integer 0 is still in place;
            // a missing key gives null.
            return aClass.cast(mParams.get(s));
        } else {
            return null;
        }
    }

    @Override
    public void setParam(String s, Object o) {
        // Only names already in the cache are staged; anything else is dropped silently. Staging
        // the same name twice keeps the last value.
        if (mParams.containsKey(s)) {
            mUpdatedParams.put(s, o);
        }
    }

    @Override
    public Observable<Void> updateParam(final String param) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // Shares the subscriber and counter with updateParams, so callers should let one
                // update finish before starting another; a new one resets the count that older
                // reads still bump.
                mUpdateParamsSubscriber = subscriber;
                mNumberOfParamsUpdated = 0;
                // One expected callback, so the first stored result completes the subscriber.
                // Names outside this chain, such as any slot or sync field, start no read and
                // complete at once.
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

                } else if (param.equals(Param.SOFTWARE_REVISION.getName())) {
                    updateSoftwareRevision();

                } else if (param.equals(Param.FAN_DESCRIPTION.getName())) {
                    updateFanDescription();

                } else if (param.equals(Param.STATUS.getName())) {
                    updateStatus();

                } else if (param.equals(Param.FACTORY_SETTINGS_CHANGED.getName())) {
                    updateFactorySettingsChanged();

                } else if (param.equals(Param.MODE.getName())) {
                    updateMode();

                } else if (param.equals(Param.HEATING_LEVEL.getName())) {
                    updateHeatLvl();

                } else if (param.equals(Param.SENSOR_DATA_BUTTON.getName())) {
                    // Only SENSOR_DATA_BUTTON starts the sensor read, and that one read refreshes
                    // all five sensor keys.
                    updateSensorData();
                } else if (param.equals(Param.NUMBER_OF_SLOTS.getName())) {
                    updateNumberOfSlots();
                } else {
                    addNumberOfParamsUpdated();
                }
            }
        });
    }

    @Override
    public Observable<Void> updateParams() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {

                // Runs on each subscribe, before any read: clears the slot-deletion data kept by
                // Control and sets the stored paired-Calima flag to false.
                Control.getInstance().clearSlotDeletedData();
                SharedPreferencesManager.getInstance().setDevicePairedCalima(false);
                mUpdateParamsSubscriber = subscriber;
                mNumberOfParamsUpdated = 0;
                // One count per call below. Fourteen reads each count when their result arrives,
                // and updateSlotData counts itself at once, so the subscriber completes when the
                // last of the fourteen replies lands, in whatever order they come.
                mNumberOfParamsToUpdate = 15;

                updateDeviceName();
                updateAppearance();
                System.out.print("slt updateAppearance");
                // updateSlotData only sends the slot reads and counts at once; this class does not
                // store their results.
                updateSlotData();
                updateHardwareRevision();
                updateSoftwareRevision();
                updateManufacturerName();
                updateModelNumber();
                updateSerialNumber();
                updateSensorData();
                updateHeatLvl();
                updateFanDescription();
                updateStatus();
                updateFactorySettingsChanged();
                updateMode();
                // Its reply sets totalSlots through UpdateParamsIntegerOnNext.
                updateNumberOfSlots();
            }
        });
    }

    @Override
    public Observable<Void> programParams() {
        // Requests are built, and staged values merged into the cache, at the moment programParams
        // is called rather than on subscribe; only the observable from mService.request is left to
        // the caller.
        if (!mUpdatedParams.isEmpty()) {
            boolean updateFanDescription = false;
            boolean updateMode = false;
            boolean updateHeatingLevel = false;
            boolean updateCalimaSync = false;
            boolean updateSlotData = false;
            boolean updateDevice = false;
            boolean updateSM = false;
            boolean updateSDV = false;
            boolean updateRS = false;

            Set<Map.Entry<String, Object>> set = mUpdatedParams.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = set.iterator();

            String name;
            String key;
            Map.Entry<String, Object> entry;

            // For each staged name, finds the Param with that name and raises the flag for its
            // characteristic. Because several Params share one characteristic, staging
            // SLOT_DATA_ACTIVE and SLOT_DATA_WEEKDAYS together raises updateSM once and yields a
            // single slot write.
            while (iterator.hasNext()) {
                entry = iterator.next();
                Param[] params = Param.values();
                int len = params.length;
                for (int i = 0; i < len; i++) {
                    Param param = params[i];
                    key = entry.getKey();
                    name = param.getName();
                    if (name.equals(key)) {
                        // A Param whose characteristic has no case here, such as DEVICE_NAME, is
                        // still merged into the cache but produces no write.
                        switch (param.getCharacteristicUuid()) {
                            case "b85fa07a-9382-4838-871c-81d045dcc2ff":
                                if (!updateFanDescription) {
                                    updateFanDescription = true;
                                }
                                break;
                            case "7543050e-d8c7-11e6-88f3-8fb4792b4153":
                                if (!updateMode) {
                                    updateMode = true;
                                }
                                break;
                            case "75430503-d8c7-11e6-88f3-8fb4792b4153":
                                if (!updateHeatingLevel) {
                                    updateHeatingLevel = true;
                                }
                                break;
                            case "7543050b-d8c7-11e6-88f3-8fb4792b4153":
                                if (!updateDevice) {
                                    updateDevice = true;
                                }
                                break;
                            case "528b80e8-c47a-4c0a-bdf1-916a7748f412":
                                if (!updateSDV) {
                                    updateSDV = true;
                                }
                                break;
                            case "75430504-d8c7-11e6-88f3-8fb4792b4153":
                                if (!updateCalimaSync) {
                                    updateCalimaSync = true;
                                }
                                break;
                            case "75430508-d8c7-11e6-88f3-8fb4792b4153":
                                if (!updateSM) {
                                    updateSM = true;
                                }
                                break;
                            case "7543050c-d8c7-11e6-88f3-8fb4792b4153":
                                if (!updateRS) {
                                    updateRS = true;
                                }
                                break;
                            case "7543050311-d8c7-11e6-88f3-8fb4792b4153":
                                if (!updateSlotData) {
                                    updateSlotData = true;
                                }
                                break;
                        }
                    }
                }
            }
            // Requests are added in a fixed order (fan description, mode, heating level, sync,
            // slot data, reset), whatever order the names were staged in.
            List<BaseRequest> requests = new ArrayList<>();

            // The fan description is sent only when a string is at hand: the staged value, or a
            // cached one that a read has put in place of the seeded 0. Staging only BLE_ADDRESS
            // before any description read therefore sends nothing for this group.
            if (updateFanDescription && (mUpdatedParams.containsKey(Param.FAN_DESCRIPTION.getName()) || mParams.get(Param.FAN_DESCRIPTION.getName()) instanceof String)) {
                String req = "";

                if (mUpdatedParams.containsKey(Param.FAN_DESCRIPTION.getName())) {
                    req = (String) mUpdatedParams.get(Param.FAN_DESCRIPTION.getName());
                } else {
                    req = (String) mParams.get(Param.FAN_DESCRIPTION.getName());
                }
                requests.add(new CalimaRequestStringWrite(Param.FAN_DESCRIPTION.getServiceUuid(), Param.FAN_DESCRIPTION.getCharacteristicUuid(), req));
            }

            if (updateMode) {
                int req = 0;

                if (mUpdatedParams.containsKey(Param.MODE.getName())) {
                    // The staged mode must be an Integer, or the cast throws ClassCastException
                    // before any request is sent.
                    req = (Integer) mUpdatedParams.get(Param.MODE.getName());
                } else {
                    req = (Integer) mParams.get(Param.MODE.getName());
                }
                requests.add(new CalimaRequestIntegerWrite(Param.MODE.getServiceUuid(), Param.MODE.getCharacteristicUuid(), req, 17));
            }

            if (updateHeatingLevel) {
                byte req = 0;

                if (mUpdatedParams.containsKey(Param.HEATING_LEVEL.getName())) {
                    // The staged heating level must be a Byte; it is wrapped in
                    // MomentoResponseHeatLvlWrite rather than a generic integer write.
                    req = (Byte) mUpdatedParams.get(Param.HEATING_LEVEL.getName());
                } else {
                    req = (Byte) mParams.get(Param.HEATING_LEVEL.getName());
                }
                requests.add(new MomentoResponseHeatLvlWrite(req));
            }

            if(updateSlotData) {
                // Staging SLOT_DATA_UPDATE sends no write of its own. It clears Control's data and
                // sends the slot reads straight away, before the returned observable is
                // subscribed.
                Control.getInstance().clearData();
                updateSlotDataRead();
            }

            if (updateCalimaSync) {
                byte syncActivated = 0;
                byte[] syncBtAddress = {0,0,0,0,0,0};
                byte syncStatus = 0;
                int syncRssi = 0;
                byte[] syncPinCode = {0,0,0,0,0,0};

                // A field that is not staged falls back to the cached value. The constructor seeds
                // an Integer 0, so the byte fields convert it and the byte-array fields keep their
                // zero defaults until a byte array was staged or stored.
                if (mUpdatedParams.containsKey(Param.CALIMA_SYNC_ACTIVATED.getName())) {
                    // Staged sync values must be the exact types these casts expect: Byte for
                    // activation and status, byte[] for address and PIN code, Integer for RSSI.
                    syncActivated = (Byte) mUpdatedParams.get(Param.CALIMA_SYNC_ACTIVATED.getName());
                } else {
                    syncActivated = ((Number) mParams.get(Param.CALIMA_SYNC_ACTIVATED.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.CALIMA_SYNC_BT_ADD.getName())) {
                    syncBtAddress = (byte[]) mUpdatedParams.get(Param.CALIMA_SYNC_BT_ADD.getName());
                } else if (mParams.get(Param.CALIMA_SYNC_BT_ADD.getName()) instanceof byte[]) {
                    syncBtAddress = (byte[]) mParams.get(Param.CALIMA_SYNC_BT_ADD.getName());
                }

                if (mUpdatedParams.containsKey(Param.CALIMA_SYNC_STATUS.getName())) {
                    syncStatus = (Byte) mUpdatedParams.get(Param.CALIMA_SYNC_STATUS.getName());
                } else {
                    syncStatus = ((Number) mParams.get(Param.CALIMA_SYNC_STATUS.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.CALIMA_SYNC_RSSI.getName())) {
                    syncRssi = (Integer) mUpdatedParams.get(Param.CALIMA_SYNC_RSSI.getName());
                } else {
                    // The RSSI fallback casts to Integer, which the seeded 0 satisfies.
                    syncRssi = (Integer) mParams.get(Param.CALIMA_SYNC_RSSI.getName());
                }

                if (mUpdatedParams.containsKey(Param.CALIMA_SYNC_PINCODE.getName())) {
                    syncPinCode = (byte[]) mUpdatedParams.get(Param.CALIMA_SYNC_PINCODE.getName());
                } else if (mParams.get(Param.CALIMA_SYNC_PINCODE.getName()) instanceof byte[]) {
                    syncPinCode = (byte[]) mParams.get(Param.CALIMA_SYNC_PINCODE.getName());
                }
                requests.add(new MomentoRequestCalimaSyncWrite(syncActivated, syncBtAddress, syncStatus, syncRssi, syncPinCode));
            }

            // All seven slot fields travel in one write. Staged ones must be Byte; unstaged ones
            // come from the cache through Number.byteValue, which keeps the low eight bits, so a
            // cached Integer 300 would go out as 44.
            if (updateSM) {
                byte slotNum = 0;
                byte active = 0;
                byte weekdays = 0;
                byte startHour = 0;
                byte startMin = 0;
                byte endHour = 0;
                byte visible = 0;

                if (mUpdatedParams.containsKey(Param.SLOT_DATA_SLOTNUM.getName())) {
                    slotNum = (Byte) mUpdatedParams.get(Param.SLOT_DATA_SLOTNUM.getName());
                } else {
                    slotNum = ((Number) mParams.get(Param.SLOT_DATA_SLOTNUM.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.SLOT_DATA_ACTIVE.getName())) {
                    active = (Byte) mUpdatedParams.get(Param.SLOT_DATA_ACTIVE.getName());
                } else {
                    active = ((Number) mParams.get(Param.SLOT_DATA_ACTIVE.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.SLOT_DATA_WEEKDAYS.getName())) {
                    weekdays = (Byte) mUpdatedParams.get(Param.SLOT_DATA_WEEKDAYS.getName());
                } else {
                    weekdays = ((Number) mParams.get(Param.SLOT_DATA_WEEKDAYS.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.SLOT_DATA_STARTHOUR.getName())) {
                    startHour = (Byte) mUpdatedParams.get(Param.SLOT_DATA_STARTHOUR.getName());
                } else {
                    startHour = ((Number) mParams.get(Param.SLOT_DATA_STARTHOUR.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.SLOT_DATA_STARTMIN.getName())) {
                    startMin = (Byte) mUpdatedParams.get(Param.SLOT_DATA_STARTMIN.getName());
                } else {
                    startMin = ((Number) mParams.get(Param.SLOT_DATA_STARTMIN.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.SLOT_DATA_ENDHOUR.getName())) {
                    endHour = (Byte) mUpdatedParams.get(Param.SLOT_DATA_ENDHOUR.getName());
                } else {
                    endHour = ((Number) mParams.get(Param.SLOT_DATA_ENDHOUR.getName())).byteValue();
                }

                if (mUpdatedParams.containsKey(Param.SLOT_DATA_VISIBLE.getName())) {
                    visible = (Byte) mUpdatedParams.get(Param.SLOT_DATA_VISIBLE.getName());
                } else {
                    visible = ((Number) mParams.get(Param.SLOT_DATA_VISIBLE.getName())).byteValue();
                }

                requests.add(new MomentoRequestSlotDataWrite(slotNum, active, weekdays, startHour, startMin, endHour, visible));
            }

            if (updateRS) {
                byte reset = 0;

                if (mUpdatedParams.containsKey(Param.RESET.getName())) {
                    reset = (Byte) mUpdatedParams.get(Param.RESET.getName());
                } else {
                    reset = (Byte) mParams.get(Param.RESET.getName());
                }
                // The byte is widened to int for the integer write, with sign extension, so a
                // reset byte of -1 becomes the int -1.
                requests.add(new CalimaRequestIntegerWrite(Param.RESET.getServiceUuid(), Param.RESET.getCharacteristicUuid(), reset, 17));
            }
            // The cache takes the staged values before the write result is known, so getParam
            // reports them even if the write later fails. Clearing here means a second
            // programParams call with no new setParam calls sends nothing.
            mParams.putAll(mUpdatedParams);
            mUpdatedParams.clear();
            // Each item the service emits is mapped to null, so subscribers see progress and
            // completion but not response contents.
            return mService.request(requests).map(new Func1<Object, Void>() {
                @Override
                public Void call(Object o) {
                    return null;
                }
            });
        } else {
            // Nothing staged: emits a single null item and completes without contacting the
            // device.
            return Observable.just(null);
        }
    }

    @Override
    public void discardParams() {
        // Drops staged values; the cache keeps whatever was last read or programmed.
        mUpdatedParams.clear();
    }

    @Override
    public Observable<Void> writeConfig(String key, String value) {
        // Both config calls return an observable that fails on subscribe without touching the
        // device.
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<String> readConfig(String key) {
        return Observable.error(new Exception("Not implemented."));
    }

    /**
     * Each update reader below sends one request and routes its result to a callback that stores
     * it and counts one result, with failures going to mUpdateParamsOnError.
     */
    private void updateDeviceName() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.DEVICE_NAME.getServiceUuid(), Param.DEVICE_NAME.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.DEVICE_NAME.getName()), mUpdateParamsOnError);
    }

    private void updateHeatLvl() {
        MomentoResponseHeatLvlRead request = new MomentoResponseHeatLvlRead();
        mService.request(request).subscribe(new UpdateParamsHeatOnNext(), mUpdateParamsOnError);
    }

    private void updateAppearance() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.APPEARANCE.getServiceUuid(), Param.APPEARANCE.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.APPEARANCE.getName()), mUpdateParamsOnError);
    }

    private void updateManufacturerName() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.MANUFACTURER_NAME.getServiceUuid(), Param.MANUFACTURER_NAME.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.MANUFACTURER_NAME.getName()), mUpdateParamsOnError);
    }

    private void updateModelNumber() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.MODEL_NUMBER.getServiceUuid(), Param.MODEL_NUMBER.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.MODEL_NUMBER.getName()), mUpdateParamsOnError);
    }

    private void updateSerialNumber() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.SERIAL_NUMBER.getServiceUuid(), Param.SERIAL_NUMBER.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.SERIAL_NUMBER.getName()), mUpdateParamsOnError);
    }

    private void updateHardwareRevision() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.HARDWARE_REVISION.getServiceUuid(), Param.HARDWARE_REVISION.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.HARDWARE_REVISION.getName()), mUpdateParamsOnError);
    }

    private void updateSoftwareRevision() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.SOFTWARE_REVISION.getServiceUuid(), Param.SOFTWARE_REVISION.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.SOFTWARE_REVISION.getName()), mUpdateParamsOnError);
    }

    private void updateFanDescription() {
        CalimaRequestStringRead request = new CalimaRequestStringRead(Param.FAN_DESCRIPTION.getServiceUuid(), Param.FAN_DESCRIPTION.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsStringOnNext(Param.FAN_DESCRIPTION.getName()), mUpdateParamsOnError);
    }

    private void updateStatus() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.STATUS.getServiceUuid(), Param.STATUS.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsIntegerOnNext(Param.STATUS.getName()), mUpdateParamsOnError);
    }

    private void updateSensorData() {
        MomentoRequestSensorDataRead request = new MomentoRequestSensorDataRead();
        mService.request(request).subscribe(new UpdateParamsSensorDataOnNext(), mUpdateParamsOnError);
    }

    private void updateFactorySettingsChanged() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.FACTORY_SETTINGS_CHANGED.getServiceUuid(), Param.FACTORY_SETTINGS_CHANGED.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsIntegerOnNext(Param.FACTORY_SETTINGS_CHANGED.getName()), mUpdateParamsOnError);
    }

    private void updateMode() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.MODE.getServiceUuid(), Param.MODE.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsIntegerOnNext(Param.MODE.getName()), mUpdateParamsOnError);
    }

    private void updateNumberOfSlots() {
        CalimaRequestIntegerRead request = new CalimaRequestIntegerRead(Param.NUMBER_OF_SLOTS.getServiceUuid(), Param.NUMBER_OF_SLOTS.getCharacteristicUuid());
        mService.request(request).subscribe(new UpdateParamsIntegerOnNext(Param.NUMBER_OF_SLOTS.getName()), mUpdateParamsOnError);
    }

    /**
     * Sends the same slot-read request 28 times. These subscribers ignore replies and errors, and
     * the counter is bumped once right away rather than when the replies arrive, so updateParams
     * can complete before them.
     */
    private void updateSlotData() {
        MomentoRequestSlotDataRead request = new MomentoRequestSlotDataRead();
        for(int i=0; i<(28); i++) {
            mService.request(request).subscribe(new Action1<MomentoResponseSlotData>() {
                @Override
                public void call(MomentoResponseSlotData response) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
        addNumberOfParamsUpdated();
    }

    /**
     * Same 28 slot reads as updateSlotData but without touching the update counter, so
     * programParams can run it with no update subscriber present.
     */
    private void updateSlotDataRead() {
        MomentoRequestSlotDataRead request = new MomentoRequestSlotDataRead();
        for(int i=0; i<(28); i++) {
            mService.request(request).subscribe(new Action1<MomentoResponseSlotData>() {
                @Override
                public void call(MomentoResponseSlotData response) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Completes the update subscriber once the count reaches the target. With updateParams
     * expecting 15, the fifteenth result triggers onNext(null) and then onCompleted.
     */
    private void addNumberOfParamsUpdated() {
        mNumberOfParamsUpdated++;
        if (mNumberOfParamsUpdated >= mNumberOfParamsToUpdate) {
            mUpdateParamsSubscriber.onNext(null);
            mUpdateParamsSubscriber.onCompleted();
        }
    }

    private void updateClock() {

    }

}

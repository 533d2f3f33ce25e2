package com.component.zirconia.utils;

import android.content.Context;

import com.component.zirconia.models.DeviceItem;
import com.component.zirconia.models.ZirconiaDatabaseStorageModule;
import com.component.zirconia.models.ZoneItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over one Realm file holding the devices and zones read from the Zirconia master, in
 * the form of SvaraDatabaseStorage. Every method uses mRealm, opened on the thread that first
 * called getInstance.
 */
public class ZirconiaDatabaseStorage {

    private static ZirconiaDatabaseStorage sInstance = null;
    private static final String DATABASE_NAME = "zirconia.realm";
    private static final int DATABASE_VERSION = 1;
    private static final String EXTRA_DATABASE_DEVICE_ADDR = "deviceAddr";

    /**
     * The device fields writeDeviceParam can change.
     */
    public enum DeviceParam {
        DEVICE_SIGNAL_STRENGTH
    }

    private Realm mRealm;

    private ZirconiaDatabaseStorage(Context context) {
        Realm.init(context.getApplicationContext());
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(DATABASE_NAME)
                .schemaVersion(DATABASE_VERSION)
                .modules(new ZirconiaDatabaseStorageModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        mRealm = Realm.getInstance(realmConfig);
    }

    public static ZirconiaDatabaseStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ZirconiaDatabaseStorage(context);
        }
        return sInstance;
    }

    /**
     * Upserts by id, so a device read again replaces its stored record.
     */
    public void writeAddedDeviceItem(DeviceItem deviceItem) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(deviceItem);
        mRealm.commitTransaction();
    }

    /**
     * In the order the devices were read, so index 0 is the master.
     */
    public List<DeviceItem> readAddedDevices() {
        return new ArrayList<>(mRealm.where(DeviceItem.class).findAll());
    }

    public void clearDeviceInfo() {
        mRealm.beginTransaction();
        for (DeviceItem deviceItem : mRealm.where(DeviceItem.class).findAll()) {
            deviceItem.deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    public void removeDevice(int deviceAddr) {
        mRealm.beginTransaction();
        for (DeviceItem deviceItem : mRealm.where(DeviceItem.class).equalTo(EXTRA_DATABASE_DEVICE_ADDR, deviceAddr).findAll()) {
            deviceItem.deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    /**
     * Changes one field of every stored device with this address.
     */
    public void writeDeviceParam(int deviceAddr, DeviceParam param, int value) {
        mRealm.beginTransaction();
        for (DeviceItem deviceItem : mRealm.where(DeviceItem.class).equalTo(EXTRA_DATABASE_DEVICE_ADDR, deviceAddr).findAll()) {
            if (param == DeviceParam.DEVICE_SIGNAL_STRENGTH) {
                deviceItem.setDeviceSignalStrength(value);
            }
        }
        mRealm.commitTransaction();
    }

    public void writeAddedZoneItem(ZoneItem zoneItem) {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(zoneItem);
        mRealm.commitTransaction();
    }

    /**
     * The zone at this index in read order; throws when there is none.
     */
    public ZoneItem readAddedZone(int position) {
        RealmResults<ZoneItem> zones = mRealm.where(ZoneItem.class).findAll();
        return zones.get(position);
    }

    /**
     * Setters on a stored zone run between openTransaction and closeTransaction.
     */
    public void openTransaction() {
        mRealm.beginTransaction();
    }

    public void updateZoneItem(ZoneItem zoneItem) {
        mRealm.copyToRealmOrUpdate(zoneItem);
    }

    public void closeTransaction() {
        mRealm.commitTransaction();
    }
}

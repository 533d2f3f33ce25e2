/*
 * Keeps added devices in one local Realm database behind a single shared instance and also
 * remembers which device was last read, with its unit type. Most reads and writes go through the
 * long-lived mRealm opened in the constructor, while deletion and unit writes open their own Realm
 * instance from the same configuration and close it themselves. readAddedDevice sets the active id
 * and unit that the getters later return. destroy closes mRealm and clears the singleton, so the
 * next getInstance call builds a fresh instance.
 */
package com.selvitia.module.business.models;

import android.content.Context;
import android.util.Log;

import com.selvitia.module.business.interfaces.VolutionDatabaseStorage;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class SvaraDatabaseStorage implements VolutionDatabaseStorage<SvaraDevice>
{

    /**
     * Shared instance made on the first getInstance call and cleared by destroy.
     */
    private static SvaraDatabaseStorage sInstance = null;
    private static final String DATABASE_NAME = "svara.realm";
    private static final int DATABASE_VERSION = 1;
    /**
     * Field name on SvaraDevice that every lookup by id filters on, which is its primary key.
     */
    private static final String EXTRA_DATABASE_DEVICE_ID = "id";

    private Realm mRealm;
    private RealmConfiguration mRealmConfig;
    /**
     * Unit type of the device last found by readAddedDevice, or whatever setActiveUnit stored
     * after it.
     */
    private int mActiveUnit;
    private String activeDeviceId;

    private SvaraDatabaseStorage(Context context)
    {
        Realm.init(context.getApplicationContext());
        // With deleteRealmIfMigrationNeeded, a schema change with no migration wipes the stored
        // devices rather than failing to open.
        mRealmConfig = new RealmConfiguration.Builder()
                .name(DATABASE_NAME)
                .schemaVersion(DATABASE_VERSION)
                .modules(Realm.getDefaultModule(), new SvaraDatabaseStorageModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        mRealm = Realm.getInstance(mRealmConfig);
    }

    public static SvaraDatabaseStorage getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new SvaraDatabaseStorage(context);
        }
        return sInstance;
    }

    /**
     * copyToRealmOrUpdate inserts the device or overwrites the stored one with the same primary
     * key id, inside one transaction on mRealm.
     */
    public void writeAddedDevice(SvaraDevice device)
    {
        mRealm.beginTransaction();
        mRealm.copyToRealmOrUpdate(device);
        mRealm.commitTransaction();
    }

    /**
     * Returns the managed Realm objects themselves, not detached copies; any exception stops the
     * loop and returns the devices gathered so far, possibly an empty list.
     */
    public List<VolutionDevice> readAddedDevices()
    {
        ArrayList<VolutionDevice> devices = new ArrayList<>();
        try
        {
            RealmResults<SvaraDevice> results = mRealm.where(SvaraDevice.class).findAll();
            for (int i = 0; i < results.size(); i++)
            {
                devices.add(results.get(i));
            }
        }
        catch (Exception e)
        {

        }
        return devices;
    }

    /**
     * Records id as the active device even when nothing matches; the active unit changes only when
     * a device is found, so a miss keeps the previous unit.
     */
    public SvaraDevice readAddedDevice(String id)
    {
        activeDeviceId = id;
        SvaraDevice svaraDevice = mRealm.where(SvaraDevice.class).equalTo(EXTRA_DATABASE_DEVICE_ID, id).findFirst();
        if (svaraDevice != null)
        {
            mActiveUnit = svaraDevice.getUnitType();
        }
        return svaraDevice;
    }

    /**
     * Deletes in a background transaction on a separate Realm instance, which each callback closes
     * after calling the caller's own callback, even if that throws. An unknown id deletes nothing
     * and still reports success, and either caller callback may be null.
     */
    public void deleteAddedDevice(String id, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError)
    {
        final Realm asyncRealm = Realm.getInstance(mRealmConfig);
        asyncRealm.executeTransactionAsync(
                new Realm.Transaction(){
                    @Override
                    public void execute(Realm realm){
                        SvaraDevice model = realm.where(SvaraDevice.class).equalTo(EXTRA_DATABASE_DEVICE_ID, id).findFirst();
                        if(model!=null) model.deleteFromRealm();
                    }
                }, new Realm.Transaction.OnSuccess(){
                    @Override
                    public void onSuccess(){
                        try
                        {
                            if (onSuccess != null) onSuccess.onSuccess();
                        }
                        finally
                        {
                            asyncRealm.close();
                        }
                    }
                }, new Realm.Transaction.OnError(){
                    @Override
                    public void onError(Throwable error){
                        try
                        {
                            if (onError != null) onError.onError(error);
                        }
                        finally
                        {
                            asyncRealm.close();
                        }
                    }
                });
    }

    @Override
    public void updateDisplayName(String id, String displayName)
    {
        // An unknown id returns before any transaction opens, so nothing is written.
        SvaraDevice mSvaraDevice = mRealm.where(SvaraDevice.class).equalTo(EXTRA_DATABASE_DEVICE_ID, id).findFirst();
        if (mSvaraDevice == null)
        {
            return;
        }
        mRealm.beginTransaction();
        mSvaraDevice.setDisplayName(displayName);
        mRealm.commitTransaction();
    }

    /**
     * Opens its own Realm instance and closes it on both the not-found and the written paths.
     */
    public void writeUnit(String id, int value)
    {
        Realm realm = Realm.getInstance(mRealmConfig);
        Log.d("Writing unit", "Value: " + value);
        SvaraDevice mSvaraDevice = realm.where(SvaraDevice.class).equalTo(EXTRA_DATABASE_DEVICE_ID, id).findFirst();
        if (mSvaraDevice == null)
        {
            realm.close();
            return;
        }
        realm.beginTransaction();
        mSvaraDevice.setUnitType(value);
        realm.commitTransaction();
        realm.close();
    }
    public void writePassword() {
        mRealm.beginTransaction();
        mRealm.commitTransaction();
    }

    /**
     * After this, the storage must not be used until getInstance creates a new one.
     */
    public void destroy()
    {
        mRealm.close();
        sInstance = null;
    }

    public String getActiveDeviceId()
    {
        return activeDeviceId;
    }

    public int getActiveUnit()
    {
        return mActiveUnit;
    }

    public void setActiveUnit(int mActiveUnit)
    {
        this.mActiveUnit = mActiveUnit;
    }
}

/*
 * Declares a component's store of added devices: read them all, delete one by id with Realm
 * success and error callbacks, and rename one by id.
 */
package com.selvitia.module.business.interfaces;

import com.selvitia.module.business.models.VolutionDevice;

import io.realm.Realm;

import java.util.List;

/**
 * A component's store of added devices.
 */
public interface VolutionDatabaseStorage<T extends VolutionDevice> {
    List<VolutionDevice> readAddedDevices();

    void deleteAddedDevice(String id, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError);

    void updateDisplayName(String id, String displayName);
}

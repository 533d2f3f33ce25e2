package com.component.zirconia.models;

import io.realm.annotations.RealmModule;

/**
 * Declares a Realm library module whose schema holds only ZoneItem and DeviceItem.
 */
@RealmModule(library = true, classes = {ZoneItem.class, DeviceItem.class})
public class ZirconiaDatabaseStorageModule {
}

/*
 * Persists the device settings record in Realm. It holds an int unit code, which callers compare
 * against the three constants below. Both constructors give the record the same name.
 */
package com.component.svara.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeviceSettingsModel extends RealmObject {

    /**
     * Every instance gets the same key, so a plain insert of a second instance fails on the
     * duplicate key, while an upsert replaces the stored record.
     */
    @PrimaryKey
    private String name;

    public static final int NO_UNIT = 0;
    public static final int RPM = 1;
    public static final int LPS = 2;

    private int unit;

    /**
     * Realm needs a public no-argument constructor; the unit starts as NO_UNIT here.
     */
    public DeviceSettingsModel(){
        this.name = "DEVICE_SETTINGS";

        unit = NO_UNIT;
    }

    public DeviceSettingsModel(int unit){
        this.name = "DEVICE_SETTINGS";

        this.unit = NO_UNIT;

        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}

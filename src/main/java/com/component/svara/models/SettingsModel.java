/*
 * Persists the app settings record in Realm under a fixed primary key. It holds a mode code,
 * compared against the three constants, and a flag for whether devices have been added.
 */
package com.component.svara.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SettingsModel extends RealmObject {

    @PrimaryKey
    private String name;

    public static final int NONE = 0;
    public static final int STANDARD = 1;
    public static final int PROFESSIONAL = 2;
    /**
     * The no-argument constructor leaves this at 0, which equals NONE; the int constructor stores
     * its argument without checking it against the constants.
     */
    private int mode;

    private boolean hasAddedDevices;

    public SettingsModel(){
        this.name = "SETTINGS";
    }

    public SettingsModel(int mode){
        this.name = "SETTINGS";

        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Starts false in both constructors, the Java default for a boolean field.
     */
    public boolean isHasAddedDevices() {
        return hasAddedDevices;
    }

    public void setHasAddedDevices(boolean hasAddedDevices) {
        this.hasAddedDevices = hasAddedDevices;
    }
}

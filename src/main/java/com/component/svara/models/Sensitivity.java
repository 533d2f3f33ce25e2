/*
 * Persists two on/off flags, one for humidity and one for presence, each paired with a sensitivity
 * level, all stored in Realm as bytes with plain accessors.
 */
package com.component.svara.models;

import io.realm.RealmObject;

public class Sensitivity extends RealmObject {

    /**
     * Each flag is a byte rather than a boolean, so the numbers that mean on and off are up to the
     * callers; an unset field reads 0.
     */
    private byte humidityActive;
    /**
     * The levels are signed bytes stored without checks, so any value from -128 to 127 is kept as
     * given.
     */
    private byte humiditySensitivity;
    private byte presenceActive;
    private byte presenceSensitivity;

    public byte getHumidityActive() {
        return humidityActive;
    }

    public void setHumidityActive(byte humidityActive) {
        this.humidityActive = humidityActive;
    }

    public byte getHumiditySensitivity() {
        return humiditySensitivity;
    }

    public void setHumiditySensitivity(byte humiditySensitivity) {
        this.humiditySensitivity = humiditySensitivity;
    }

    public byte getPresenceActive() {
        return presenceActive;
    }

    public void setPresenceActive(byte presenceActive) {
        this.presenceActive = presenceActive;
    }

    public byte getPresenceSensitivity() {
        return presenceSensitivity;
    }

    public void setPresenceSensitivity(byte presenceSensitivity) {
        this.presenceSensitivity = presenceSensitivity;
    }
}

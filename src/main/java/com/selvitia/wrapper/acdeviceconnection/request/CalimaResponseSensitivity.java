/*
 * Holds four signed bytes, an active value and a sensitivity value each for humidity and for
 * presence, with plain getters and setters.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseSensitivity {
    /**
     * Nothing ties an active value to its sensitivity. Each setter changes only its own field, so
     * callers must set both values of a pair themselves.
     */
    private byte humidityActive;
    private byte humiditySensitivity;

    /**
     * A raw byte of 200 comes back as -56. Apply & 0xFF for unsigned use.
     */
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

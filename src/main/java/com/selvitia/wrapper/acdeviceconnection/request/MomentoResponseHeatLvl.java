/*
 * Holds the single heating-level byte that MomentoResponseHeatLvlRead decodes from byte 0 of the
 * reply.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class MomentoResponseHeatLvl {

    private byte heatingLevel;

    public byte getheatingLevel() {
        return heatingLevel;
    }

    public void setheatingLevel(byte heatingLevel) {
        this.heatingLevel = heatingLevel;
    }

}

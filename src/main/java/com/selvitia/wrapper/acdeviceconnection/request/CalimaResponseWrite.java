/*
 * Carries no data. Write requests emit a new one for each item their connection write emits.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

@SuppressWarnings("unused")
public class CalimaResponseWrite {
    public CalimaResponseWrite() {

    }
}

/*
 * Mutable holder with a single public int i, and no logic.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class MagnaResponseSubscribe {
    public int i;
}

/*
 * Mutable holder with a public int i and a String r, and no logic.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

public class MagnaResponseConfigGet {
    public int i;
    public String r;
}

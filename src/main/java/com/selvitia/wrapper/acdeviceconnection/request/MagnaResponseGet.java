/*
 * Mutable holder with a public String-to-Object map r and an int i.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.util.Map;

public class MagnaResponseGet {
    public Map<String, Object> r;
    public int i;

}

/*
 * Moshi target for Magna JSON messages. Each field binds to the JSON key of the same name, and d
 * keeps the nested object as a generic map.
 */
package com.selvitia.wrapper.acdeviceconnection.subscription;

import java.util.Map;

/**
 * Example data:
 * {"i":101,"st":1465630075.141404,"t":"message.room","m":"roomstatus","d":{"humidity":45.8,"leftdoor":false,"occupancy":true,"rightdoor":false,"temperature":22.6}}
 */

public class MagnaBroadcastPub {

    public double st;
    public String t;
    public String m;
    public Map<String, Object> d;
}

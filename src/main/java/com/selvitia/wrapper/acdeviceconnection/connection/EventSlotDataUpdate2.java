/*
 * Separate type holding one immutable string, set in the constructor and read by getData.
 */
package com.selvitia.wrapper.acdeviceconnection.connection;

public class EventSlotDataUpdate2 {
    private String data;
    public EventSlotDataUpdate2(String data) { this.data = data; }
    public String getData(){return data;}
}

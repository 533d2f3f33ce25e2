/*
 * Plain holder of four public fields: an identifier, a port, a name and a host.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.util.UUID;

public class MDSDPResponse {
    public UUID uuid;
    public int port;
    public String name;
    public String host;
}

/*
 * Plain holder for one parsed MDSDP IPv4 announcement, filled field by field by MDSDPSubscription.
 */
package com.selvitia.wrapper.acdeviceconnection.subscription;

import java.util.UUID;

public class MDSDPBroadcast {

    public UUID uuid;
    public int port;
    public String host;
    public String name;
    public String displayName;
}

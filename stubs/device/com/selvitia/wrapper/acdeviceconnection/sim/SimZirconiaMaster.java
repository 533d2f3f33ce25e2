package com.selvitia.wrapper.acdeviceconnection.sim;

/**
 * Stand-in for a Zirconia master unit: a SimFan that also answers the framed packet protocol on
 * its protocol characteristic.
 */
public class SimZirconiaMaster extends SimFan {

    public static final String PROTOCOL = "e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1";

    SimZirconiaMaster(String name, String address, int pin) {
        super(name, address, pin, SimulatedFans.ZIRCONIA_TABLE);
    }
}

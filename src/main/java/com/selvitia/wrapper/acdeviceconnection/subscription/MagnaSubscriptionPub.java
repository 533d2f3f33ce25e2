/*
 * Fixes MagnaSubscription's result type to MagnaBroadcastPub, so each data message is decoded into
 * that class.
 */
package com.selvitia.wrapper.acdeviceconnection.subscription;

public class MagnaSubscriptionPub extends MagnaSubscription<MagnaBroadcastPub> {

    private static final String TAG = "MagnaSubscriptionPub";

    public MagnaSubscriptionPub() {
        super(MagnaBroadcastPub.class);
    }
}

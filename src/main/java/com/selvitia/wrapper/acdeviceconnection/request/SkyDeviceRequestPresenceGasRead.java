/*
 * Reads presence and gas settings: execute() sends the fixed request through the connection's read
 * and copies the first four reply bytes, one per field, into a SkyDevicePresenceGas.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestPresenceGasRead extends CalimaRequest<SkyDevicePresenceGas> {

    public SkyDeviceRequestPresenceGasRead() {
        super(SkyDevicePresenceGas.class);

        // 72 bytes, filled exactly by the two 36-character strings.
        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc02-2f33-11e7-93ae-92361f002671".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDevicePresenceGas> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDevicePresenceGas>() {
                @Override
                public SkyDevicePresenceGas call(byte[] bytes) {
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDevicePresenceGas item = new SkyDevicePresenceGas();
                    // No multi-byte values are read here, so the little-endian order has no
                    // effect; 01 02 00 05 gives presence active 1, presence level 2, gas active 0
                    // and gas level 5, and a reply under four bytes ends in an error.
                    item.setPresenceActive(b.get(0));
                    item.setPresenceLvl(b.get(1));
                    item.setGasActive(b.get(2));
                    item.setGasLvl(b.get(3));
                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

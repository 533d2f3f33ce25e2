/*
 * Reads constant-operation state: execute() passes the fixed request bytes to the connection's
 * read and turns the reply into a SkyDeviceConstantSpeed made of a flag byte and a little-endian
 * short.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestConstantRead extends CalimaRequest<SkyDeviceConstantSpeed> {

    public SkyDeviceRequestConstantRead() {
        super(SkyDeviceConstantSpeed.class);

        // 72 bytes, filled exactly by the two 36-character strings.
        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc03-2f33-11e7-93ae-92361f002671".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDeviceConstantSpeed> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDeviceConstantSpeed>() {
                @Override
                public SkyDeviceConstantSpeed call(byte[] bytes) {
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDeviceConstantSpeed item = new SkyDeviceConstantSpeed();
                    item.setConstantOperationActive(b.get(0));
                    // The reply must be at least three bytes; 01 F4 01 decodes as active 1 and
                    // speed 0x01F4 = 500, while a shorter reply throws inside map and surfaces as
                    // an error on the Observable.
                    item.setConstantOperationFanSpeed(b.getShort(1));
                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

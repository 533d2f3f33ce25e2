/*
 * Reads time-mode settings: the constructor fixes 72 bytes made of two 36-character strings, and
 * execute() reads through the connection and decodes three single bytes and a little-endian short
 * into a SkyDeviceTime.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestTimeRead extends CalimaRequest<SkyDeviceTime> {

    public SkyDeviceRequestTimeRead() {
        super(SkyDeviceTime.class);

        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc04-2f33-11e7-93ae-92361f002671".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDeviceTime> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDeviceTime>() {
                @Override
                public SkyDeviceTime call(byte[] bytes) {
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDeviceTime item = new SkyDeviceTime();
                    item.setPresenceTimeMin(b.get(0));
                    item.setTimeActive(b.get(1));

                    item.setTimeMin(b.get(2));
                    // Fan speed occupies bytes 3 and 4; 05 01 1E 2C 01 decodes as presence time 5,
                    // active 1, time 30 and speed 300, and a reply under five bytes fails inside
                    // map.
                    item.setFanSpeed(b.getShort(3));

                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

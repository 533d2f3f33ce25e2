/*
 * Builds a fixed read request from two 36-character strings, and execute() sends it through the
 * connection's read and decodes the reply into a SkyDeviceAutomatic; the payload is built once in
 * the constructor, so the same instance can be executed again.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestAutomaticRead extends CalimaRequest<SkyDeviceAutomatic> {

    public SkyDeviceRequestAutomaticRead() {
        super(SkyDeviceAutomatic.class);

        // 72 bytes, exactly the two 36-character strings below, so nothing is left over.
        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc05-2f33-11e7-93ae-92361f002671".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDeviceAutomatic> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDeviceAutomatic>() {
                @Override
                public SkyDeviceAutomatic call(byte[] bytes) {
                    // Absolute little-endian gets: a reply of 01 08 1E 2C 01 yields active 1, hour
                    // 8, minute 30 and fan speed 0x012C = 300; fewer than five bytes makes
                    // getShort(3) throw inside map, which reaches subscribers as an error.
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDeviceAutomatic item = new SkyDeviceAutomatic();
                    item.setAutomatictimeActive(b.get(0));
                    item.setAutomaticHour(b.get(1));
                    item.setAutomaticTimeMin(b.get(2));
                    item.setFanSpeed(b.getShort(3));
                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

/*
 * Reads a sensor snapshot: execute() sends a fixed request and decodes the reply into a
 * SkyDeviceSensor made of two trigger bytes and four little-endian shorts.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestSensorDataRead extends CalimaRequest<SkyDeviceSensor> {

    public SkyDeviceRequestSensorDataRead() {
        super(SkyDeviceSensor.class);

        // 72 bytes, filled exactly by the two 36-character strings. Both strings differ
        // from those in the other reads.
        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("1a46a853-e5ed-4696-bac0-70e346884a26".getBytes());
        b.put("528b80e8-c47a-4c0a-bdf1-916a7748f412".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDeviceSensor> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDeviceSensor>() {
                @Override
                public SkyDeviceSensor call(byte[] bytes) {
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDeviceSensor item = new SkyDeviceSensor();
                    item.setTrigger1(b.get(0));
                    item.setTrigger2(b.get(1));

                    // The shorts sit at offsets 2, 4, 6 and 8, so the reply needs at least ten
                    // bytes; getShort(8) throws on anything shorter, and map emits that as an
                    // error. Bytes 2 and 3 of 2D 00 give humidity level 45.
                    item.setHumidityLvl(b.getShort(2));
                    item.setGasLvl(b.getShort(4));
                    item.setLightLvl(b.getShort(6));
                    item.setFanSpeed(b.getShort(8));

                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

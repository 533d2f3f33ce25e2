/*
 * Reads humidity-mode settings with a fixed 72-byte request and decodes the reply as flag, level
 * and fan speed into a SkyDeviceHumidity.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestHumidityRead extends CalimaRequest<SkyDeviceHumidity> {

    public SkyDeviceRequestHumidityRead() {
        super(SkyDeviceHumidity.class);

        // 72 bytes, filled exactly by the two 36-character strings.
        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc01-2f33-11e7-93ae-92361f002671".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDeviceHumidity> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDeviceHumidity>() {
                @Override
                public SkyDeviceHumidity call(byte[] bytes) {
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDeviceHumidity item = new SkyDeviceHumidity();
                    item.setHumidityActive(b.get(0));
                    // The level is a single signed byte, so raw values above 127 come out
                    // negative; 0xC8 becomes -56.
                    item.setHumidityLvl(b.get(1));
                    // Fan speed starts at offset 2 here, not 3 as in the automatic read, because
                    // only two single bytes precede it; 01 3C 2C 01 gives level 60 and speed 300.
                    item.setFanSpeed(b.getShort(2));
                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

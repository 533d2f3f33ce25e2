/*
 * Sends a fixed read request and decodes the reply into a SkyDeviceBoost: a flag byte at offset 0,
 * then two little-endian shorts at offsets 1 and 3, so the reply must hold at least five bytes.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestBoostRead extends CalimaRequest<SkyDeviceBoost> {

    public SkyDeviceRequestBoostRead() {
        super(SkyDeviceBoost.class);

        // 72 bytes, filled exactly by the two 36-character strings. Only the second string
        // differs from the automatic read.
        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc07-2f33-11e7-93ae-92361f002671".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDeviceBoost> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDeviceBoost>() {
                @Override
                public SkyDeviceBoost call(byte[] bytes) {
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDeviceBoost item = new SkyDeviceBoost();
                    item.setBoostActive(b.get(0));
                    // fanSpeed takes bytes 1 and 2 and boostMin bytes 3 and 4, so the two do not
                    // overlap; 01 2C 01 0F 00 gives speed 300 and boostMin 15.
                    item.setFanSpeed(b.getShort(1));

                    item.setBoostMin(b.getShort(3));
                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

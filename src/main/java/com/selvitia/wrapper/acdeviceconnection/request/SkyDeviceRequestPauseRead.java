/*
 * Reads pause state by sending a fixed request and decoding the first two reply bytes into a
 * SkyDevicePause; any further bytes are ignored.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class SkyDeviceRequestPauseRead extends CalimaRequest<SkyDevicePause> {

    public SkyDeviceRequestPauseRead() {
        super(SkyDevicePause.class);

        // 72 bytes, filled exactly by the two 36-character strings, leaving no slack.
        ByteBuffer b = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("7c4adc06-2f33-11e7-93ae-92361f002671".getBytes());
        setData(b.array());
    }

    @Override
    public Observable<SkyDevicePause> execute() {
        if (getConnection() != null) {
            return getConnection().read(getData()).map(new Func1<byte[], SkyDevicePause>() {
                @Override
                public SkyDevicePause call(byte[] bytes) {
                    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    SkyDevicePause item = new SkyDevicePause();
                    item.setPauseActive(b.get(0));
                    // pauseMin is a single signed byte, so it spans -128 to 127 rather than 0 to
                    // 255; a reply of 01 0F gives active 1 and 15. A one-byte reply throws on
                    // get(1), and the map operator forwards that as an error.
                    item.setPauseMin(b.get(1));

                    return item;
                }
            });
        } else {
            return Observable.error(new Exception("Connection was null"));
        }
    }
}

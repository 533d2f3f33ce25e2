/*
 * Reads the boost state with a 72-byte id-only command and decodes the little-endian reply. The
 * active flag sits at byte 0, fan speed is a short at bytes 1 to 2, and remaining time is a short
 * at bytes 3 to 4. At least 5 reply bytes are required; shorter replies make getShort throw, which
 * map delivers as onError.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestBoostRead extends CalimaRequest<CalimaResponseBoost> {

    public CalimaRequestBoostRead() {
        super(CalimaResponseBoost.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "118c949c-28c8-4139-b0b3-36657fd055a9";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseBoost> execute() {
        // The null check comes before getData is used, so a request without a connection never
        // reaches the read.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], CalimaResponseBoost>() {
            @Override
            public CalimaResponseBoost call(byte[] data) {
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                CalimaResponseBoost response = new CalimaResponseBoost();

                //start parsing
                int parseIndex = 0;
                response.setActive(buffer.get(parseIndex));
                parseIndex += 1; //byte size

                // The short is read little-endian, so bytes E8 03 give 1000. Values above 32767
                // come out negative because short is signed.
                response.setFanSpeed(buffer.getShort(parseIndex));
                parseIndex += 2; //byte size

                // With reply 01 E8 03 0A 00, the parse gives active 1, fan speed 1000 and time
                // remaining 10.
                response.setTimeRemaining(buffer.getShort(parseIndex));
                parseIndex += 2; //byte size

                return response;
            }
        });
    }
}

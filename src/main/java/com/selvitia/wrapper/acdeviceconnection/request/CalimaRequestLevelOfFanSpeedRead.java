/*
 * Reads three fan-speed levels with a 72-byte id-only command and decodes a reply of three
 * consecutive little-endian shorts: high at bytes 0 to 1, medium at 2 to 3 and low at 4 to 5. The
 * reply must hold at least 6 bytes; a shorter one makes getShort throw, and map delivers that as
 * onError.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestLevelOfFanSpeedRead extends CalimaRequest<CalimaResponseLevelOfFanSpeed> {

    public CalimaRequestLevelOfFanSpeedRead() {
        super(CalimaResponseLevelOfFanSpeed.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "1488a757-35bc-4ec8-9a6b-9ecf1502778e";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseLevelOfFanSpeed> execute() {
        // Checking the connection first keeps getConnection().read from running on a null
        // reference.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], CalimaResponseLevelOfFanSpeed>() {
            @Override
            public CalimaResponseLevelOfFanSpeed call(byte[] bytes) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                CalimaResponseLevelOfFanSpeed response = new CalimaResponseLevelOfFanSpeed();

                //start parsing
                int parseIndex = 0;
                // Each getShort uses an absolute offset, so the buffer position never moves; the
                // parse relies on parseIndex alone.
                response.setFanSpeedHigh(buffer.getShort(parseIndex));
                parseIndex += 2;

                // Reply E8 03 F4 01 C8 00 gives high 1000, medium 500 and low 200.
                response.setFanSpeedMedium(buffer.getShort(parseIndex));
                parseIndex += 2;

                response.setFanSpeedLow(buffer.getShort(parseIndex));
                parseIndex += 2;

                return response;
            }
        });
    }
}

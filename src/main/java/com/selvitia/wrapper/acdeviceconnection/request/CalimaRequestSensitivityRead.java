/*
 * Reads the humidity and presence settings using a 72-byte id-only command. It decodes four single
 * reply bytes in order: humidity active, humidity sensitivity, presence active and presence
 * sensitivity. A reply shorter than four bytes makes the absolute get throw inside map, so the
 * result arrives as onError.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class CalimaRequestSensitivityRead extends CalimaRequest<CalimaResponseSensitivity> {

    public CalimaRequestSensitivityRead() {
        super(CalimaResponseSensitivity.class);

        ByteBuffer buffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        String serviceId = "c119e858-0531-4681-9674-5a11f0e53bb4";

        String characteristicId = "e782e131-6ce1-4191-a8db-f4304d7610f1";
        buffer.put(serviceId.getBytes());
        buffer.put(characteristicId.getBytes());

        setData(buffer.array());
    }

    @Override
    public Observable<CalimaResponseSensitivity> execute() {
        // The null check must come first because both getData and read are reached only through
        // the connection.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        return getConnection().read(getData()).map(new Func1<byte[], CalimaResponseSensitivity>() {
            @Override
            public CalimaResponseSensitivity call(byte[] bytes) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                CalimaResponseSensitivity response = new CalimaResponseSensitivity();

                //start parsing
                int parseIndex = 0;
                // Each value is a signed byte, so a raw FF would read as -1. Reply 01 02 00 01
                // gives humidity active 1, humidity sensitivity 2, presence active 0 and presence
                // sensitivity 1.
                response.setHumidityActive(buffer.get(parseIndex++));

                response.setHumiditySensitivity(buffer.get(parseIndex++));

                response.setPresenceActive(buffer.get(parseIndex++));

                response.setPresenceSensitivity(buffer.get(parseIndex++));

                return response;
            }
        });
    }
}

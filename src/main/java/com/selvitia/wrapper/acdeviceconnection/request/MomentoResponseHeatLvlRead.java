/*
 * Reads the heating level over the connection with a header of two 36-byte ID strings and returns
 * it wrapped in a MomentoResponseHeatLvl.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class MomentoResponseHeatLvlRead extends CalimaRequest<MomentoResponseHeatLvl> {

    public MomentoResponseHeatLvlRead() {
        super(MomentoResponseHeatLvl.class);

        ByteBuffer incomingBuffer = ByteBuffer.allocate(CALIMA_REQUEST_SERVICES_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        incomingBuffer.put("75430500-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        // Uses the same two strings as the header of MomentoResponseHeatLvlWrite.
        incomingBuffer.put("75430503-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes

        setData(incomingBuffer.array());
    }

    @Override
    public Observable<MomentoResponseHeatLvl> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().read(getData()).map(new Func1<byte[], MomentoResponseHeatLvl>() {
            @Override
            public MomentoResponseHeatLvl call(byte[] resultData) {

                // Only byte 0 is used and any extra bytes are ignored. An empty reply makes get
                // throw, and map passes that on as onError.
                ByteBuffer resultBuffer = ByteBuffer.wrap(resultData).order(ByteOrder.LITTLE_ENDIAN);
                MomentoResponseHeatLvl response = new MomentoResponseHeatLvl();
                response.setheatingLevel(resultBuffer.get(0));
                return response;

            }
        });
    }
}

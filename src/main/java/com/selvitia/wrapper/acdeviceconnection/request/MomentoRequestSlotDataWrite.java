/*
 * Packs one slot's number, active flag, weekdays, start time and stop time into a little-endian
 * write after the two ID strings and a zero int. On execute it sends the bytes and emits an empty
 * CalimaResponseWrite.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class MomentoRequestSlotDataWrite extends CalimaRequest<CalimaResponseWrite> {


    /**
     * The bytes are written as given; no range check is made on hours or minutes.
     */
    public MomentoRequestSlotDataWrite(byte slotNum, byte act, byte weekDays, byte strHr,byte strMin, byte stopHr, byte stopMin) {
        super(CalimaResponseWrite.class);

        // 84 bytes hold 36 + 36 + 4 + 7 = 83 written bytes, so the last byte stays at its zero
        // default.
        ByteBuffer outgoingBuffer = ByteBuffer.allocate(84).order(ByteOrder.LITTLE_ENDIAN);
        outgoingBuffer.put("75430500-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        outgoingBuffer.put("75430508-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        outgoingBuffer.putInt(0);                                    // 4 bytes

        // Field order matches the offsets that the slot read decodes: 0 slot number, 1 active, up to 6
        // end minute.
        outgoingBuffer.put(slotNum);
        outgoingBuffer.put(act);
        outgoingBuffer.put(weekDays);
        outgoingBuffer.put(strHr);
        outgoingBuffer.put(strMin);
        outgoingBuffer.put(stopHr);
        outgoingBuffer.put(stopMin);

        setData(outgoingBuffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // With no connection, an error Observable is returned and nothing is written.
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().write(getData()).map(new Func1<Void, CalimaResponseWrite>() {
            @Override
            public CalimaResponseWrite call(Void aVoid) {
                return new CalimaResponseWrite();
            }
        });

    }
}

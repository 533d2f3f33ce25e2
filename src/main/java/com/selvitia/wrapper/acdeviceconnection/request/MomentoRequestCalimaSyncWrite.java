/*
 * Builds a fixed 89-byte little-endian payload from the action, address, status, signal and PIN
 * arguments. On execute it writes the payload over the connection and emits an empty
 * CalimaResponseWrite once the write emits.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

public class MomentoRequestCalimaSyncWrite extends CalimaRequest<CalimaResponseWrite> {


    public MomentoRequestCalimaSyncWrite(byte act,byte[] btAddress,byte syncStatus,int rssi,byte[] pinCode) {
        super(CalimaResponseWrite.class);


        // The size is exact: 36 + 36 + 4 + 1 + 6 + 1 + 1 + 4 = 89, so any added field needs a
        // larger allocation or put overflows.
        ByteBuffer outgoingBuffer = ByteBuffer.allocate(89).order(ByteOrder.LITTLE_ENDIAN);
        outgoingBuffer.put("75430500-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        outgoingBuffer.put("75430504-d8c7-11e6-88f3-8fb4792b4153".getBytes()); // 36 bytes
        outgoingBuffer.putInt(0);                                    // 4 bytes

        outgoingBuffer.put(act);

        // btAddress needs at least 6 bytes, and pinCode at least 4, or put throws.
        outgoingBuffer.put(btAddress, 0, 6);  // 6 bytes

        outgoingBuffer.put(syncStatus); //1 byte
        // Only the low eight bits of rssi are kept, so -70 stays -70 but 200 becomes -56.
        outgoingBuffer.put((byte) rssi); //1 byte
        outgoingBuffer.put(pinCode, 0, 4);  // 4 bytes

        setData(outgoingBuffer.array());
    }

    @Override
    public Observable<CalimaResponseWrite> execute() {
        // A missing connection is reported through the Observable's error channel rather than
        // thrown.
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

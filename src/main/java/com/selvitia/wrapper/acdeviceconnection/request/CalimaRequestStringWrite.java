/*
 * Writes up to 20 characters of text to a caller-given service and characteristic. The constructor
 * builds the frame and records an overflow instead of throwing, and execute reports that overflow
 * as an error.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class CalimaRequestStringWrite extends CalimaRequest<CalimaResponseWrite> {

    private BufferOverflowException overflow;

    public CalimaRequestStringWrite(String service, String charac, String data) {
        super(CalimaResponseWrite.class);

        // The limit is 20 characters because 96 bytes minus 36 + 36 + 4 leaves 20. Multi-byte
        // characters can still pass 20 bytes and overflow.
        if (data.length() > 20) {
            data = data.substring(0, 20);
        }

        ByteBuffer b = ByteBuffer.allocate(24 * 4).order(ByteOrder.LITTLE_ENDIAN);
        try {

            b.put(service.getBytes());
            b.put(charac.getBytes());


            b.putInt(0x00000000);

            b.put(data.getBytes());

        } catch (BufferOverflowException e) {
            e.printStackTrace();
            overflow = e;
        }

        setData(b.array());
    }

    public Observable<CalimaResponseWrite> execute() {

        if (this.getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }

        // The null-connection check runs first, so with no connection that error is reported even
        // if the frame also overflowed.
        if (overflow != null) {
            return Observable.error(overflow);
        }

        return this.getConnection().write(this.getData())
                .map(new Func1<Void, CalimaResponseWrite>() {
                    @Override
                    public CalimaResponseWrite call(Void aVoid) {
                        return new CalimaResponseWrite();
                    }
                });
    }
}

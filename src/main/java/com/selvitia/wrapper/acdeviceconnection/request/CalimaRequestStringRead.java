/*
 * Reads a value addressed by a caller-given service and characteristic string and returns the
 * reply bytes as a String.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class CalimaRequestStringRead extends CalimaRequest<String> {

    public CalimaRequestStringRead(String service, String charac){
        super(String.class);

        // The two strings share 72 bytes. Longer text throws BufferOverflowException from the
        // constructor, and shorter text leaves zero bytes at the end of the array passed to
        // setData.
        ByteBuffer b = ByteBuffer.allocate(18 * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put(service.getBytes());
        b.put(charac.getBytes());

        setData(b.array());
    }

    public Observable<String> execute(){

        if(this.getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }

        return this.getConnection().read(this.getData())
                .map(new Func1<byte[], String>() {
                    @Override
                    public String call(byte[] b) {

                        return new String(b);

                    }
                });
    }
}

/*
 * Reads two single bytes from a fixed UUID-addressed characteristic into a
 * CalimaResponseTimeFunctions. CalimaRequestTimeFunctionsWrite writes the same two bytes back to
 * that address.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rx.Observable;
import rx.functions.Func1;

@SuppressWarnings("unused")
public class CalimaRequestTimeFunctionsRead extends CalimaRequest<CalimaResponseTimeFunctions> {

    public CalimaRequestTimeFunctionsRead(){
        super(CalimaResponseTimeFunctions.class);

        // 72 bytes hold exactly the two 36-byte UUID strings.
        ByteBuffer b = ByteBuffer.allocate(18 * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("c119e858-0531-4681-9674-5a11f0e53bb4".getBytes());
        b.put("49c616de-02b1-4b67-b237-90f66793a6f2".getBytes());

        setData(b.array());
    }

    public Observable<CalimaResponseTimeFunctions> execute() {

        if(this.getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }

        return this.getConnection().read(this.getData())
                .map(new Func1<byte[], CalimaResponseTimeFunctions>() {
                    @Override
                    public CalimaResponseTimeFunctions call(byte[] bytes) {

                        ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

                        CalimaResponseTimeFunctions response = new CalimaResponseTimeFunctions();

                        // Only bytes 0 and 1 are read, so byte order plays no part and extra bytes
                        // are ignored. A reply shorter than 2 bytes fails in map and reaches the
                        // subscriber as onError.
                        response.setDelayedStart(data.get(0));
                        response.setRunningTime(data.get(1));

                        return response;
                    }
                });
    }
}

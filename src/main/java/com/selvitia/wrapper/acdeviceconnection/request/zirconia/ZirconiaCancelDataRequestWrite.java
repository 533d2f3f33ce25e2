/*
 * Sends a 20-byte cancel frame, zero except for byte 2 set to 0xff, through writeRequest; a
 * missing connection yields an error Observable rather than an exception.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import rx.Observable;

public class ZirconiaCancelDataRequestWrite extends ZirconiaRequest<Void> {
    public ZirconiaCancelDataRequestWrite() {
        super(Void.class);

        byte[] data = new byte[20];
        data[2] = (byte) 0xff;
        setData(data);
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}

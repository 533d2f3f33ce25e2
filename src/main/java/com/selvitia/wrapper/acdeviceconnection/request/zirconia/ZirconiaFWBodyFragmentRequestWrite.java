/*
 * Holds a caller-built firmware body fragment unchanged, with no ProtocolPacket framing, and sends
 * it through writeFWBodyRequest with the flag set to true.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import rx.Observable;

public class ZirconiaFWBodyFragmentRequestWrite extends ZirconiaRequest<Void> {

    public ZirconiaFWBodyFragmentRequestWrite(byte[] data) {
        super(Void.class);
        setData(data);
    }

    @Override
    public Observable<Void> execute() {
        if (getConnection() == null) {
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeFWBodyRequest(true, getData());
    }

}

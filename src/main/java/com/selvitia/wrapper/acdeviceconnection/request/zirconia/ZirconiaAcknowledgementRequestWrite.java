/*
 * Sends a 20-byte acknowledgement frame, zero except for byte 2, through writeRequest; a null
 * connection yields an error Observable.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import rx.Observable;

public class ZirconiaAcknowledgementRequestWrite extends ZirconiaRequest<Void>  {

    public ZirconiaAcknowledgementRequestWrite(int deviceId) {
        super(Void.class);
        byte[] data = new byte[20];
        // The cast keeps only the low 8 bits, so device 300 becomes 44.
        data[2] = (byte) deviceId;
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

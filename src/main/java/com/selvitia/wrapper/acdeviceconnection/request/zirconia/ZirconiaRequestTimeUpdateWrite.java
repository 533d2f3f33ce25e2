/*
 * Builds a real-time data update that carries a server time value, and sends it on execute. The
 * int goes into a DataObject, whose buffer is copied into a DataObjectArray and used as the
 * ProtocolPacket payload.
 */
package com.selvitia.wrapper.acdeviceconnection.request.zirconia;

import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObject;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.DataObjectArray;
import com.selvitia.wrapper.acdeviceconnection.connection.ZirconiaSdk.ProtocolPacket;

import rx.Observable;

public class ZirconiaRequestTimeUpdateWrite extends ZirconiaRequest<Void> {
    public ZirconiaRequestTimeUpdateWrite(int serverTime) {
        super(Void.class);
        DataObject dataObject = new DataObject();
        dataObject.setValue(serverTime);
        DataObjectArray converterObject = new DataObjectArray();
        converterObject.setBuffer(dataObject.getBuffer(), dataObject.getBuffer().length);
        // The payload length is the DataObject buffer length plus 4. Sibling requests instead use
        // the array's getBufferLength minus 3.
        int dataLen = dataObject.getBuffer().length + 4;
        ProtocolPacket packet = new ProtocolPacket();
        packet.setPayload(converterObject.getBuffer(), dataLen);
        packet.setTargetAddress(0);
        packet.updatePacketType(ProtocolPacket.STD_TYPE.STD_TYPE_REAL_TIME.ordinal());
        packet.setComType(0x1E);
        packet.markOperationTypeDataUpdate();
        packet.preparePacket();
        setData(prepareProtocolData(packet,0));
    }

    @Override
    public Observable<Void> execute() {
        // A null connection yields an error Observable, and nothing is sent.
        if (getConnection()==null){
            return Observable.error(new Exception("Connection was null"));
        }
        return getConnection().writeRequest(getData());
    }
}

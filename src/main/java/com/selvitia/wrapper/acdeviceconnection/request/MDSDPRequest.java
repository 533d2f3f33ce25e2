/*
 * Builds an 8-byte message with MDSDP from a command number and sends it as-is over the
 * connection, with no reply handling.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import com.selvitia.wrapper.acdeviceconnection.utils.MDSDP;

import rx.Observable;

public class MDSDPRequest extends BaseRequest<Void>{

    private static final String TAG = "MDSDPRequest";

    public MDSDPRequest(int command){
        super(Void.class);

        MDSDP.Msg_t msg_t = new MDSDP.Msg_t();

        MDSDP.MsgInit(msg_t, (short) -125, command);

        byte[] bt = new byte[8];
        MDSDP.formatMsg(bt,msg_t);

        this.setData(bt);
    }

    @Override
    public Observable<Void> execute() {
        if(this.getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }

        // Returns the send Observable directly, so the caller sees only whether the send completed
        // or failed.
        return this.getConnection().send(this.getData());
    }
}

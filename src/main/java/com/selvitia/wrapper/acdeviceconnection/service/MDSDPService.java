/*
 * Passes calls straight to a connection built from host and port, with no queue. request and
 * subscription set the connection on the object and return its execute Observable, so requests are
 * not serialised by this class. connectionState and the batch request always return an error
 * Observable.
 */
package com.selvitia.wrapper.acdeviceconnection.service;

import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.connection.MDSDPConnection;
import com.selvitia.wrapper.acdeviceconnection.request.BaseRequest;
import com.selvitia.wrapper.acdeviceconnection.subscription.BaseSubscription;

import java.util.List;

import rx.Observable;

public class MDSDPService extends BaseService {
    private static final String TAG = "MDSDPService";

    public MDSDPService(Context context, String host, int port) {
        super(context, new MDSDPConnection(host, port));
    }

    /**
     * Declared with a raw Observable, and it returns the connection's own connect Observable
     * unchanged.
     */
    public Observable connect() {
        if (mConnection != null) {
            return mConnection.connect();
        } else {
            return Observable.error(new Exception("mConnection was null."));
        }
    }

    public Observable<Void> connectionState() {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable disconnect() {
        if (mConnection != null) {
            return mConnection.disconnect();
        } else {
            return Observable.error(new Exception("mConnection was null."));
        }
    }

    @Override
    public <T> Observable<T> request(BaseRequest<T> request) {
        if (mConnection != null) {
            request.setConnection(mConnection);
            // execute is called here, when request() is called, not when the result is subscribed.
            return request.execute();
        } else {
            return Observable.error(new Exception("mConnection was null or not connected."));
        }
    }

    @Override
    public Observable<Object> request(List<BaseRequest> requests) {
        // Callers get an error on subscribe, so lists must be sent one request at a time.
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public <T> Observable<T> subscription(BaseSubscription<T> subscription) {
        if (mConnection != null) {
            subscription.setConnection(mConnection);
            return subscription.execute();
        } else {
            return Observable.error(new Exception("mConnection was null or not connected."));
        }
    }
}

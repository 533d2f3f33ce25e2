/*
 * Defines what every device service offers, each as an Observable: connect, disconnect, connection
 * state, one request, a batch of requests and a subscription. The constructor stores the given
 * connection and initialises it with the context at once, so the connection is ready before any
 * subclass constructor body runs.
 */
package com.selvitia.wrapper.acdeviceconnection.service;

import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.connection.BaseConnection;
import com.selvitia.wrapper.acdeviceconnection.request.BaseRequest;
import com.selvitia.wrapper.acdeviceconnection.subscription.BaseSubscription;

import java.util.List;

import rx.Observable;

public abstract class BaseService {
    protected BaseConnection mConnection;

    public BaseService (Context context, BaseConnection connection) {
        this.mConnection = connection;
        // A null connection throws NullPointerException here, before any subclass code runs.
        mConnection.init(context);
    }

    public BaseConnection getConnection() {
        return mConnection;
    }

    public abstract Observable<Void> connect();
    public abstract Observable<Void> disconnect();
    public abstract Observable<Void> connectionState();
    public abstract <T> Observable<T> request(BaseRequest<T> request);
    public abstract Observable<Object> request(List<BaseRequest> requests);
    public abstract <T> Observable<T> subscription(BaseSubscription<T> subscription);
}

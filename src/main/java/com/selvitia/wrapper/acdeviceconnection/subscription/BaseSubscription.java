/*
 * Abstract base for an object that turns a connection's incoming data into an Observable of typed
 * results. Subclasses implement execute. setConnection must be called before execute, because the
 * shown subclasses call getConnection() inside it.
 */
package com.selvitia.wrapper.acdeviceconnection.subscription;

import com.selvitia.wrapper.acdeviceconnection.connection.BaseConnection;

import rx.Observable;

public abstract class BaseSubscription<RESULT> {

    /**
     * Class token for RESULT. MagnaSubscription hands it to Moshi to build the JSON adapter for
     * each message.
     */
    private final Class<RESULT> mResultType;
    private BaseConnection mConnection;

    public BaseSubscription(Class<RESULT> resultType) {
        this.mResultType = resultType;
    }

    public Class<RESULT> getResultType() {
        return mResultType;
    }

    abstract public Observable<RESULT> execute();

    public BaseConnection getConnection() {
        return mConnection;
    }

    public void setConnection(BaseConnection mConnection) {
        this.mConnection = mConnection;
    }
}

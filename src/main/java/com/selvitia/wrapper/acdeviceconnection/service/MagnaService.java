/*
 * Runs requests one at a time through a bounded queue over a TlsPskConnection built from host,
 * port, identity and key. request puts each request with its subscriber into mRequestQueue on an
 * io thread. executeNextRequest takes one pair, executes it, and starts the next take as soon as
 * that request first emits, fails or completes. connect starts this loop on the connection's first
 * emitted value, guarded by mDraining so that one loop serves the service. Subscriptions bypass
 * the queue, and connectionState and the batch request always return an error Observable.
 */
package com.selvitia.wrapper.acdeviceconnection.service;

import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.connection.TlsPskConnection;
import com.selvitia.wrapper.acdeviceconnection.request.BaseRequest;
import com.selvitia.wrapper.acdeviceconnection.subscription.BaseSubscription;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MagnaService extends BaseService {
    private static final String TAG = "MagnaService";

    /**
     * Holds at most 100 waiting requests, and put blocks the queuing io thread while the queue is
     * full.
     */
    ArrayBlockingQueue<QueuedRequest> mRequestQueue = new ArrayBlockingQueue<QueuedRequest>(100);

    /**
     * Set once by the first connect value and never set back to false here, so reconnecting does
     * not start a second loop. The running loop goes on as long as mConnection is not null.
     */
    private final AtomicBoolean mDraining = new AtomicBoolean(false);

    public MagnaService(Context context, String host, int port, String identity, String key) {
        super(context, new TlsPskConnection(host, port, identity, key));
    }

    @Override
    public Observable<Void> connect() {
        if (mConnection != null) {
            // Draining starts on the first value the connection's connect emits; later values
            // do not start another take loop.
            return mConnection.connect().doOnNext(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (mDraining.compareAndSet(false, true)) {
                        executeNextRequest();
                    }
                }
            });
        } else {
            return Observable.error(new Exception("mConnection was null."));
        }
    }

    @Override
    public Observable<Void> connectionState() {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<Void> disconnect() {
        if (mConnection != null) {
            return mConnection.disconnect();
        } else {
            return Observable.error(new Exception("mConnection was null."));
        }
    }

    @Override
    public <T> Observable<T> request(final BaseRequest<T> request) {
        if (mConnection != null) {
            return Observable.create(new Observable.OnSubscribe<T>() {
                @Override
                public void call(Subscriber<? super T> subscriber) {

                    request.setConnection(mConnection);

                    QueuedRequest queuedRequest = new QueuedRequest(request, subscriber);

                    try {
                        // Runs on an io thread once the result is subscribed. The subscriber later
                        // gets the request's own signals from the take loop.
                        mRequestQueue.put(queuedRequest);
                    } catch (InterruptedException e) {
                        // If interrupted, the request is not queued and its subscriber gets no
                        // signal.
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io());
        } else {
            return Observable.error(new Exception("mConnection was null or not connected."));
        }
    }

    @Override
    public Observable<Object> request(List<BaseRequest> requests) {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public <T> Observable<T> subscription(BaseSubscription<T> subscription) {
        // Executed at once, outside the queue, so it is not ordered with queued requests.
        if (mConnection != null) {
            subscription.setConnection(mConnection);
            return subscription.execute();
        } else {
            return Observable.error(new Exception("mConnection was null or not connected."));
        }
    }

    private void executeNextRequest() {
        Observable.create(new Observable.OnSubscribe<QueuedRequest>() {
            @Override
            public void call(Subscriber<? super QueuedRequest> subscriber) {
                // Only null is checked, not the connection state, so the take goes on after a
                // disconnect.
                if (mConnection != null) {
                    try {
                        subscriber.onNext(mRequestQueue.take());
                        subscriber.onCompleted();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
                // Reached on both paths. After a take the subscriber has already completed, so
                // this ends the loop only when mConnection is null, and with mDraining still true
                // no later connect restarts it.
                subscriber.onError(new Exception("mConnection was null or not connected."));
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<QueuedRequest>() {
            @Override
            public void call(QueuedRequest queuedRequest) {
                final AtomicBoolean nextStarted = new AtomicBoolean(false);
                queuedRequest.getRequest().execute().subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The next take starts on the first value, before it is passed on. A
                        // request that completes or fails without a value starts it then.
                        if (nextStarted.compareAndSet(false, true)) {
                            executeNextRequest();
                        }
                        // Values go to the queued subscriber on whichever thread the request emits
                        // on.
                        queuedRequest.getSubscriber().onNext(o);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (nextStarted.compareAndSet(false, true)) {
                            executeNextRequest();
                        }
                        queuedRequest.getSubscriber().onError(throwable);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (nextStarted.compareAndSet(false, true)) {
                            executeNextRequest();
                        }
                        queuedRequest.getSubscriber().onCompleted();
                    }
                });
            }
        }, new Action1<Throwable>() {
            // Take errors are ignored, so a stopped loop gives callers no sign.
            @Override
            public void call(Throwable throwable) {
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * An inner, non-static class, so each instance also refers to its MagnaService.
     */
    class QueuedRequest {
        BaseRequest request;
        Subscriber subscriber;

        public QueuedRequest(BaseRequest request, Subscriber subscriber) {
            this.request = request;
            this.subscriber = subscriber;
        }

        public BaseRequest getRequest() {
            return request;
        }

        public Subscriber getSubscriber() {
            return subscriber;
        }
    }
}

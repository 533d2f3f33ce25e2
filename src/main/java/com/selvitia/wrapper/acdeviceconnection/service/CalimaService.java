/*
 * Runs requests one at a time through a bounded queue over a BleConnection built from the given
 * address. The request methods pair each request with the subscriber that should get its results
 * and put it in mRequestQueue. executeNextRequest takes one pair, executes it, and starts the next
 * take as soon as that request first emits, fails or completes. connect must succeed first: it
 * builds the shared scheduler, retries failed attempts, and on success starts the take loop before
 * telling its subscriber. Subscriptions bypass the queue.
 */
package com.selvitia.wrapper.acdeviceconnection.service;

import android.content.Context;

import com.selvitia.wrapper.acdeviceconnection.connection.BaseConnection;
import com.selvitia.wrapper.acdeviceconnection.connection.BleConnection;
import com.selvitia.wrapper.acdeviceconnection.request.BaseRequest;
import com.selvitia.wrapper.acdeviceconnection.subscription.BaseSubscription;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class CalimaService extends BaseService {
    private static final String TAG = "CalimaService";
    /**
     * Allows four attempts in all, the first plus three retries, unless a TimeoutException ends
     * them sooner.
     */
    private static final int NUMBER_OF_RETRIES = 3;

    /**
     * Null until the first doConnect. After that it runs both the queuing of single requests and
     * every blocking take.
     */
    private Scheduler mScheduler;
    /**
     * Holds at most 100 waiting requests; put blocks the queuing thread while the queue is full.
     */
    private ArrayBlockingQueue<QueuedRequest> mRequestQueue = new ArrayBlockingQueue<QueuedRequest>(100);
    /**
     * Counts retries of the current connect. It is reset each time connect() is called, not when
     * the returned Observable is subscribed.
     */
    private int mRetries;

    public CalimaService(Context context, String address) {
        super(context, new BleConnection(address));
    }

    /**
     * Only the latest subscriber of connect is kept, and every retry and the final result report
     * to it.
     */
    private Subscriber<? super Void> mConnectSubscriber;

    @Override
    public Observable<Void> connect() {
        mRetries = 0;
        if (mConnection != null) {
            return Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    mConnectSubscriber = subscriber;
                    doConnect();
                }
            });
        } else {
            return Observable.error(new Exception("mConnection was null."));
        }
    }

    private void doConnect() {
        // One pool of 100 threads is made on the first attempt and reused by later attempts.
        if (mScheduler == null) {
            mScheduler = Schedulers.from(Executors.newFixedThreadPool(100, Executors.defaultThreadFactory()));
        }

        mConnection.connect().subscribe(new Action1<Void>() {
            @Override
            public void call(Void unused) {
                // The take loop starts before the subscriber is told of the connection, while the
                // state is still CONNECTED, so requests queued before now are sent.
                executeNextRequest();
                mConnectSubscriber.onNext(null);
                mConnectSubscriber.onCompleted();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Example: failures with mRetries at 0, 1 and 2 each retry, raising it to 3, and
                // the next failure is passed to the subscriber. A timeout is passed on at once.
                if (mRetries < NUMBER_OF_RETRIES && !(throwable instanceof TimeoutException)) {
                    mRetries++;
                    doConnect();
                } else {
                    mConnectSubscriber.onError(throwable);
                }
            }
        });
    }

    @Override
    public Observable<Void> connectionState() {
        if (mConnection != null) {
            return mConnection.connectionState();
        } else {
            return Observable.error(new Exception("mConnection was null."));
        }
    }

    @Override
    public Observable<Void> disconnect() {
        if (mConnection != null) {
            return mConnection.disconnect();
        } else {
            return Observable.error(new Exception("mConnection was null."));
        }
    }

    /**
     * Nothing is queued until the result is subscribed. Then the put runs on mScheduler, and the
     * subscriber gets the request's values once the take loop reaches it.
     */
    public <T> Observable<T> request(final BaseRequest<T> request) {
        if (mConnection != null) {
            return Observable.create(new Observable.OnSubscribe<T>() {
                @Override
                public void call(Subscriber<? super T> subscriber) {

                    // Set before queuing, so the request already has its connection when the take
                    // loop executes it.
                    request.setConnection(mConnection);

                    QueuedRequest queuedRequest = new QueuedRequest(request, subscriber);

                    try {
                        mRequestQueue.put(queuedRequest);
                    } catch (InterruptedException e) {
                        // If interrupted, the request is not queued and its subscriber gets no
                        // signal at all.
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(mScheduler);
        } else {
            return Observable.error(new Exception("mConnection was null or not connected."));
        }
    }

    /**
     * The requests are queued at once, on the calling thread, so that lists sent one after another
     * (programParams) reach the fan in that order, whichever thread subscribes first. The results
     * are replayed to the subscriber.
     */
    @Override
    public Observable<Object> request(final List<BaseRequest> requests) {
        if (mConnection != null) {
            // The subject records every signal, so a caller subscribing after the batch has run
            // still gets the last request's values and its completion.
            ReplaySubject<Object> results = ReplaySubject.create();
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(final Subscriber<? super Object> subscriber) {
                    // An empty list queues nothing, and the subject then never emits or
                    // terminates.
                    for (int i = 0; i < requests.size(); i++) {
                        requests.get(i).setConnection(mConnection);

                        QueuedRequest queuedRequest;

                        //Put the real subscriber on the last task and a dummy one(ie. Subscriber) on
                        //the first n-1 tasks
                        if (i == requests.size() - 1) {
                            // Only this last request's values and completion reach the caller.
                            queuedRequest = new QueuedRequest(requests.get(i), subscriber);
                        } else {
                            queuedRequest = new QueuedRequest(requests.get(i), new Subscriber<Object>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // An error from any earlier request ends the batch for the
                                    // caller, but the requests after it are still queued and still
                                    // run.
                                    subscriber.onError(e);
                                }

                                @Override
                                public void onNext(Object o) {

                                }
                            });
                        }

                        try {
                            mRequestQueue.put(queuedRequest);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).subscribe(results);
            return results;
        } else {
            return Observable.error(new Exception("mConnection was null or not connected."));
        }
    }

    @Override
    public <T> Observable<T> subscription(BaseSubscription<T> subscription) {
        // Subscriptions are executed at once and are not ordered with the queued requests.
        if (mConnection != null) {
            subscription.setConnection(mConnection);
            return subscription.execute();
        } else {
            return Observable.error(new Exception("mConnection was null or not connected."));
        }
    }

    private void executeNextRequest() {
        // Requests are taken only while the connection reports CONNECTED, as it is when the connect
        // or the previous request ends: checked here, not later on the pool thread, so that a
        // request queued before disconnect() (a screen's last write) is still sent.
        boolean connected = mConnection != null && mConnection.getConnectionState() == BaseConnection.ConnectionState.CONNECTED;
        Observable.<QueuedRequest>create(subscriber -> {
            // take blocks until a request is queued.
            if (connected) {
                try {
                    subscriber.onNext(mRequestQueue.take());
                    subscriber.onCompleted();
                    subscriber.unsubscribe();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
            // Reached on both paths. After a take the subscriber has already completed, so only
            // the not-connected case stops the loop here, silently, until the next successful
            // connect starts it again.
            subscriber.onError(new Exception("mConnection was null or not connected."));
        }).subscribeOn(mScheduler).subscribe(new Action1<QueuedRequest>() {
            @Override
            public void call(QueuedRequest queuedRequest) {
                // The next take starts once per request: on its first value, before the value is
                // passed on, or when it fails or completes without a value.
                AtomicBoolean nextStarted = new AtomicBoolean();
                queuedRequest.getRequest().execute().subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        if (!nextStarted.getAndSet(true)) executeNextRequest();
                        // Values go to the queued subscriber on whichever thread the request emits
                        // on.
                        queuedRequest.getSubscriber().onNext(o);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (!nextStarted.getAndSet(true)) executeNextRequest();
                        queuedRequest.getSubscriber().onError(throwable);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (!nextStarted.getAndSet(true)) executeNextRequest();
                        queuedRequest.getSubscriber().onCompleted();
                    }
                });
            }
        }, new Action1<Throwable>() {
            // Errors of the take, including the not-connected stop, are ignored, and subscribers
            // left in the queue keep waiting.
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
     * Pairs a request with the subscriber that should get its results. Raw types let requests of
     * any result type share one queue.
     */
    private static class QueuedRequest {
        private BaseRequest request;
        private Subscriber subscriber;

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

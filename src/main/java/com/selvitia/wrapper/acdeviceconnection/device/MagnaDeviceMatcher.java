/*
 * Finds a device by name among broadcasts received through an MDSDPService and turns the first
 * match into a DeviceInfo tagged with MagnaDevice.TYPE. matchDevice connects the service the
 * matcher holds and listens to its broadcasts. Alongside that, it sends up to SEARCH_COUNT probe
 * requests SEARCH_INTERVAL_SECONDS apart. finishMatching disconnects that same service. The
 * parameter methods hold no state: reads return null, writes do nothing, and the update and
 * program calls emit errors.
 */
package com.selvitia.wrapper.acdeviceconnection.device;

import android.content.Context;
import android.util.Log;

import com.selvitia.wrapper.acdeviceconnection.request.MDSDPRequest;
import com.selvitia.wrapper.acdeviceconnection.service.BaseService;
import com.selvitia.wrapper.acdeviceconnection.service.MDSDPService;
import com.selvitia.wrapper.acdeviceconnection.subscription.MDSDPBroadcast;
import com.selvitia.wrapper.acdeviceconnection.subscription.MDSDPSubscription;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MagnaDeviceMatcher extends BaseDeviceMatcher {

    private static final String TAG = "MagnaDeviceMatcher";

    /**
     * Address the MDSDPService is built with; every matchDevice call shares it.
     */
    private static final int MDSDP_PORT = 47818;
    private static final String MDSDP_HOST = "239.0.0.239";
    /**
     * interval fires its first tick after one full period, so the probes go out about 3, 6, 9, 12
     * and 15 seconds after the connect emits.
     */
    private static final int SEARCH_COUNT = 5;
    private static final long SEARCH_INTERVAL_SECONDS = 3;

    /**
     * Created once in the constructor and reused by every matchDevice call and by finishMatching.
     */
    private BaseService mService;

    public MagnaDeviceMatcher(Context context) {
        mService = new MDSDPService(context, MDSDP_HOST, MDSDP_PORT);
    }


    //----------------------------------------------------------------------------------------------
    // Device matching
    //----------------------------------------------------------------------------------------------

    @Override
    public Observable<DeviceInfo> matchDevice(final String id) {
        // Nothing runs until the result is subscribed. Each subscription connects the service
        // again and starts its own listener and probe timer.
        return Observable.create(new Observable.OnSubscribe<DeviceInfo>() {

            @Override
            public void call(final Subscriber<? super DeviceInfo> subscriber) {
                mService.connect().subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        MDSDPSubscription subscription = new MDSDPSubscription();
                        Observable<MDSDPBroadcast> subObs = mService.subscription(subscription);
                        subObs.subscribe(new Action1<MDSDPBroadcast>() {
                            @Override
                            public void call(MDSDPBroadcast mdsdpBroadcast) {
                                // Matching is exact, case-sensitive equality between the broadcast
                                // name and id. The id stored in DeviceInfo comes from the
                                // broadcast uuid, not from the id argument.
                                if (mdsdpBroadcast.name.equals(id)) {
                                    DeviceInfo deviceInfo = new DeviceInfo();
                                    deviceInfo.setId(mdsdpBroadcast.uuid.toString());
                                    deviceInfo.setHost(mdsdpBroadcast.host);
                                    deviceInfo.setPort(mdsdpBroadcast.port);
                                    deviceInfo.setName(mdsdpBroadcast.name);
                                    deviceInfo.setDisplayName(mdsdpBroadcast.displayName);
                                    deviceInfo.setDeviceType(MagnaDevice.TYPE);

                                    subscriber.onNext(deviceInfo);
                                    subscriber.onCompleted();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failing broadcast stream fails the whole search.
                                subscriber.onError(throwable);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                // If the broadcast stream ends without a match, the result
                                // completes with no value.
                                subscriber.onCompleted();
                            }
                        });

                        // Ticks count from 0, so the probes carry tracker numbers 0 to 4. Probing
                        // stops after SEARCH_COUNT ticks, or once subObs emits a broadcast
                        // whose name equals the requested id.
                        Observable.interval(SEARCH_INTERVAL_SECONDS, TimeUnit.SECONDS)
                                .takeUntil(subObs.filter(new Func1<MDSDPBroadcast, Boolean>() {
                                    @Override
                                    public Boolean call(MDSDPBroadcast broadcast) {
                                        return broadcast.name.equals(id);
                                    }
                                })).take(SEARCH_COUNT).subscribeOn(Schedulers.io())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long trackerNumber) {
                                        if (mService != null) {
                                            MDSDPRequest requestSub = new MDSDPRequest(trackerNumber.intValue());
                                            mService.request(requestSub).subscribe(new Action1<Void>() {
                                                @Override
                                                public void call(Void aVoid) {

                                                }
                                            }, new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    // A failed probe is only logged, and the timer keeps
                                                    // running, so the remaining probes are still sent.
                                                    Log.d(TAG, "Could not send MDSDP request.");
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed connect fails the search before any probe is sent.
                        subscriber.onError(throwable);
                    }
                });
            }
        });
    }

    @Override
    public Observable<Void> finishMatching() {
        // Ends the connection on the same service object that matchDevice connects.
        return mService.disconnect();
    }


    //----------------------------------------------------------------------------------------------
    // Params
    //----------------------------------------------------------------------------------------------

    @Override
    public Object getParam(String param) {
        // The matcher keeps no parameters: both getParam forms return null, and setParam and
        // discardParams do nothing.
        return null;
    }

    @Override
    public <T> T getParam(String param, Class<T> clazz) {
        return null;
    }

    @Override
    public void setParam(String param, Object value) {

    }

    @Override
    public Observable<Void> updateParam(String param) {
        // The update and program calls return an observable that fails with an error as soon as it
        // is subscribed.
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<Void> updateParams() {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<Void> programParams() {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public void discardParams() {

    }

}
